/*
 * getAppName ignores its argument and always returns one fixed name.
 */
package mobi.garleTia.SnapPhoto.share;

public class AppPackages {
	
	public static String getAppName(String packgename){
		return "quicksquare";
	}
	
}
