/*
 * Holds package names of the share target apps as public static strings, which are not final.
 */
package mobi.garleTia.SnapPhoto.share;

public class OtherAppPackages {
	
	/**
	 * Package of the Google Play Store app.
	 */
	public static String googleplayPackage = "com.android.vending";
	
	/**
	 * ShareActivity uses this to direct the Instagram share intent.
	 */
	public static String instagramPackage = "com.instagram.android";
	/**
	 * facebook应用包名
	 */
	public static String facebookPackage = "com.facebook.katana";
	/**
	 * twitter应用包名
	 */
	public static String twitterPackage = "com.twitter.android";

	/**
	 * line应用包名
	 */
	public static String linePackage = "jp.naver.line.android";
	
	/**
	 * whatsapp的包名
	 */
	public static String whatsappPackage = "com.whatsapp";
	
	/**
	 * tumblr的包名
	 */
	public static String tumblrPackage = "com.tumblr";
	
	/**
	 * sinaweibo的包名
	 */
	public static String weiboPackage = "com.sina.weibo";
	
	/**
	 * qq的包名
	 */
	public static String qqPackage = "com.tencent.mobileqq";
	
	/**
	 * qzone的包名
	 */
	public static String qzonePackage = "com.qzone";
}
