/*
 * Shows a saved image with a row of share targets for it. onCreate reads the image Uri from the
 * launching Intent and wires each button to set shareType and then call toShare, which dispatches
 * to the method for that target; shareType is the only state carried from a click to the dispatch.
 * A Facebook native ad is requested at start, and if it fails the AdMob view is loaded instead.
 * Pressing Save also requests an interstitial and, after 100 ms, the rating prompt. onDestroy
 * releases both Facebook ad objects.
 */
package mobi.garleTia.SnapPhoto.share;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.NativeExpressAdView;

import java.io.File;
import java.util.ArrayList;

import mobi.alriro.lib.activity.FragmentActivityTemplate;
import mobi.alriro.lib.bitmap.output.share.ShareTag;
import mobi.alriro.lib.bitmap.output.share.ShareToFacebook;
import mobi.alriro.lib.rate.Feedback;
import mobi.alriro.lib.rate.RateAgent;
import mobi.alriro.lib.sysutillib.PreferencesUtil;
import mobi.alriro.lib.sysutillib.ScreenInfoUtil;
import mobi.alriro.lib.sysutillib.SysInfoUtil;
import mobi.garleTia.SnapPhoto.R;
import mobi.garleTia.SnapPhoto.activity.SysConfig;
import mobi.garleTia.SnapPhoto.application.QuickSquareNewApplication;

public class ShareActivity extends FragmentActivityTemplate {
	
	/**
	 * Main-thread Handler used to post the rating prompt shortly after a Save click.
	 */
	private Handler handler = new Handler();
	
	/**
	 * True when the Uri came as Intent data, false when it came as the save_uri string extra.
	 * toSaveImage also uses it to decide whether a file Uri's path can be shown directly.
	 */
	private boolean pathFlag;

	private View rootView;

	/**
	 * Set by each button just before it calls toShare, which switches on this value; it is null
	 * until the first click.
	 */
	private ShareType shareType;

	private Uri shareUri;

	/**
	 * Created once in onCreate and reused each time the hashtag copy prompt is shown.
	 */
	private ShareCopyDialog copyDialog;

	/**
	 * The native ad currently held; addNativeAd replaces it with the loaded instance and onDestroy
	 * destroys it.
	 */
	private NativeAd nativeAdFacebook;

	/**
	 * Container that the inflated native ad view is placed into.
	 */
	private FrameLayout nativeView;

	private View facebookNativeView;

	/**
	 * Created on each Save click; any earlier instance is destroyed first.
	 */
	private InterstitialAd interstitialAd;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.share_view);

		rootView = findViewById(R.id.root_layout);
		
		Intent intent = getIntent();
		pathFlag = intent.getBooleanExtra("save_poolen_flag", false);
		// Without the flag, the save_uri extra is needed, because its value is handed straight to
		// Uri.parse.
		if(pathFlag){
			shareUri = intent.getData();
		}else{
			shareUri = Uri.parse(intent.getStringExtra("save_uri"));
		}
		nativeView = (FrameLayout) rootView.findViewById(R.id.facebook_native);
		// Each share button only records its target and calls toShare, so all dispatching stays in
		// one place.
		findViewById(R.id.btn_share_save).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				shareType = ShareType.SAVE;
				toShare();
			}
		});
		
		findViewById(R.id.btn_share_ins).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				shareType = ShareType.INS;
				toShare();
			}
		});
		
		findViewById(R.id.btn_share_ins_no).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				shareType = ShareType.INS_NOTAG;
				toShare();
			}
		});
		
		findViewById(R.id.btn_share_facebook).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				shareType = ShareType.FACEBOOK;
				toShare();
			}
		});
		
		findViewById(R.id.btn_share_twitter).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				shareType = ShareType.TWITTER;
				toShare();
			}
		});
		
		findViewById(R.id.btn_share_mail).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				shareType = ShareType.MAIL;
				toShare();
			}
		});
		
		findViewById(R.id.btn_share_whatsapp).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				shareType = shareType.WHATSAPP;
				toShare();
			}
		});
		
		findViewById(R.id.btn_share_more).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				shareType = ShareType.MORE;
				toShare();
			}
		});
		
		View back = findViewById(R.id.save_back);
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		ImageView saveImage=(ImageView)findViewById(R.id.save_image);
		saveImage.setImageURI(shareUri);
		saveImage.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				if(shareUri!=null){
					Intent mIntent = new Intent(Intent.ACTION_VIEW);
					mIntent.setDataAndType(shareUri,"image/*");
					startActivity(mIntent);
				}
				
			}
		});
		
		// Built here, but it only receives this activity in showCopyDialog, just before it is
		// shown.
		copyDialog = new ShareCopyDialog(this, R.style.MyDialog);
		
		TextView[] views = new TextView[]{
				(TextView) findViewById(R.id.save_done),
				(TextView) findViewById(R.id.save_text),
				(TextView) findViewById(R.id.instagram_text),
				(TextView) findViewById(R.id.instagram_text_no),
				(TextView) findViewById(R.id.facebook_text),
				(TextView) findViewById(R.id.twitter_text),
				(TextView) findViewById(R.id.mail_text),
				(TextView) findViewById(R.id.more_text),
				(TextView) findViewById(R.id.whatsapp_text)
		};
		
		// Applies the application-wide font to every label, so all nine ids must exist in the
		// share_view layout.
		for (TextView textView : views) {
			textView.setTypeface(QuickSquareNewApplication.TextFont);
		}
		// Requested last, after nativeView has been looked up, because a loaded ad is added into
		// it.
		loadNativeChart();
	}
	/**
	 * One value per share button; toShare switches on it.
	 */
	public static enum ShareType{
		SAVE,
		INS,
		INS_NOTAG,
		FACEBOOK,
		TWITTER,
		MAIL,
		MORE,
		WHATSAPP;
	}

	@Override
	public void onDestroy(){
		super.onDestroy();
		// The interstitial exists only after Save has been pressed.
		if(interstitialAd!=null){
			interstitialAd.destroy();
		}
		// This exists from onCreate on, though addNativeAd may have swapped in the loaded
		// instance.
		if(nativeAdFacebook!=null){
			nativeAdFacebook.destroy();
		}
	}
	/**
	 * Requests the Facebook native ad: on load it is shown through addNativeAd, and on error the
	 * AdMob view is loaded instead. Exceptions thrown by loadAd itself are swallowed, which leaves
	 * the ad area empty.
	 */
	private void loadNativeChart(){
		nativeAdFacebook = new NativeAd(this, SysConfig.facebook_nativead_chart_id);
		nativeAdFacebook.setAdListener(new AdListener() {

					@Override
					public void onAdClicked(Ad ad) {

					}

					@Override
					public void onAdLoaded(Ad ad) {
						addNativeAd((NativeAd) ad);
					}

					@Override
					public void onError(Ad ad, AdError error) {
						loadAdmobNormalAd();
					}
				});
		try{
			nativeAdFacebook.loadAd();
		}catch(Exception e){}

	}
	/**
	 * Replaces any earlier interstitial and shows the new one as soon as it loads. Load errors are
	 * ignored, so Save goes on without an ad.
	 */
	private void loadInterstitialAd(){
		if(interstitialAd!=null){
			interstitialAd.destroy();
		}
		interstitialAd = new InterstitialAd(this,"YOUR_FACEBOOK_INTERSTITIAL_PLACEMENT_ID");
		interstitialAd.setAdListener(new InterstitialAdListener() {
			@Override
			public void onError(Ad ad, AdError adError) {

			}

			@Override
			public void onAdLoaded(Ad ad) {
				interstitialAd.show();
			}

			@Override
			public void onAdClicked(Ad ad) {

			}

			@Override
			public void onInterstitialDisplayed(Ad ad) {

			}

			@Override
			public void onInterstitialDismissed(Ad ad) {

			}
		});
		interstitialAd.loadAd();
	}

	/**
	 * Swaps the held ad for the loaded one: the old instance is unregistered, the container is
	 * cleared, and then the facebook_native layout is inflated, filled and added. Does nothing
	 * while nativeAdFacebook is null.
	 */
	public synchronized void addNativeAd(NativeAd ad) {
		if (nativeAdFacebook == null)
			return;
		if (this == null) {
			return;
		}
		if (nativeAdFacebook != null) {
			nativeAdFacebook.unregisterView();
			nativeAdFacebook = null;
		}

		// Clearing first leaves only one ad view in the container even if this runs more than
		// once.
		nativeView.removeAllViews();

		nativeAdFacebook = ad;
		facebookNativeView = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
				R.layout.facebook_native, null);
		inflateAd(ad, facebookNativeView);
		nativeView.addView(facebookNativeView);
	}
	/**
	 * Binds the call to action, title, body, icon and cover media of nativeAd to views in the
	 * facebook_native layout, then registers the whole adView so that taps on it are handled as ad
	 * clicks.
	 */
	public void inflateAd(NativeAd nativeAd, View adView) {
		ImageView nativeAdIcon = (ImageView) adView.findViewById(R.id.nativeAdIcon);
		TextView nativeAdTitle = (TextView) adView.findViewById(R.id.nativeAdTitle);
		TextView nativeAdBody = (TextView) adView.findViewById(R.id.nativeAdBody);
		MediaView nativeAdImage = (MediaView) adView.findViewById(R.id.nativeAdImage);
		Button nativeAdCallToAction = (Button) adView.findViewById(R.id.nativeAdCallToAction);

		nativeAdCallToAction.setText(nativeAd.getAdCallToAction());
		nativeAdCallToAction.setVisibility(adView.VISIBLE);
		nativeAdTitle.setText(nativeAd.getAdTitle());
		nativeAdBody.setText(nativeAd.getAdBody());


		NativeAd.Image adIcon = nativeAd.getAdIcon();
		NativeAd.downloadAndDisplayImage(adIcon, nativeAdIcon);

		NativeAd.Image adCoverImage = nativeAd.getAdCoverImage();
		int adCoverImageWidth = adCoverImage.getWidth();
		int adCoverImageHeight = adCoverImage.getHeight();
		int adViewWidth = ScreenInfoUtil.screenWidth(this)-ScreenInfoUtil.dip2px(this,50);

		nativeAdImage.setNativeAd(nativeAd);
		nativeAd.registerViewForInteraction(adView);
	}
	/**
	 * Fallback for when the Facebook native ad fails. Nothing loads when SysInfoUtil reports the
	 * WebView may not open; otherwise ad_view is made visible and sent a default request, and any
	 * exception is ignored.
	 */
	protected void loadAdmobNormalAd() {
		if(SysInfoUtil.isWebViewMayNotOpen(this)){
			
		}else{
			try{
			NativeExpressAdView mAdView = (NativeExpressAdView) findViewById(R.id.ad_view);
			mAdView.setVisibility(View.VISIBLE);
			AdRequest request = new AdRequest.Builder().build();
			mAdView.loadAd(request);
			}catch(Exception e){
				
			}
		}
	}
	/**
	 * Dispatches on shareType, which the click listener that called it has just set.
	 */
	public void toShare() {
		switch (shareType) {
		case SAVE:
			// Save shows where the image is and requests an interstitial. After 100 ms it sets
			// RateAgent's limit to 1 and activates it with a Feedback that opens the mail chooser.
			toSaveImage();
			loadInterstitialAd();
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					RateAgent.setLimit(1);
					RateAgent.active(ShareActivity.this, new Feedback() {
						
						@Override
						public void startFeedback() {
							toMailFeedback(ShareActivity.this);
						}
					});
				}
			}, 100);
			break;
		case INS:
			
			// The sysconfig hashtag preference picks the flow. A stored value "n" shares straight
			// to Instagram, while "y" or no stored value shows the copy dialog first.
			String v = PreferencesUtil.get(this, "sysconfig", "hashtag");
			
			if(v!=null&&!"y".equals(v)){
				toInsImage();
			}else{
				showCopyDialog();
			}
			
			break;
		case INS_NOTAG:
			toInsImage();
			break;
		case FACEBOOK:
			toFaceBookImage();
			break;
		case TWITTER:
			toTwitterImage();
			break;
		case MAIL:
			toMailImage();
			break;
		case MORE:
			toMoreImage();
			break;
		case WHATSAPP:
			toWhatsApp();
		default:
			break;
		}
	}

	// 初始化路径
	public void toSaveImage() {
		
		// Writes nothing to storage; it only shows where the image this activity was given is
		// located.
		TextView textView =(TextView) findViewById(R.id.save_done);

		// Display only. With the flag set and a file Uri, the Uri path is shown as is; otherwise
		// the file path is looked up in MediaStore. Any failure, including a null cursor, is
		// printed and leaves the text unchanged.
		if(shareUri != null){
			try {
				if(pathFlag && ContentResolver.SCHEME_FILE.equals(shareUri.getScheme())){
					textView.setTextSize(13);
					textView.setText(shareUri.getPath());
				}else{
					String[] proj = { MediaStore.Images.Media.DATA };
					ContentResolver contentResolver = getContentResolver();  
					Cursor actualimagecursor = contentResolver.query(shareUri, proj, null, null, null);
					int actual_image_column_index = actualimagecursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
					actualimagecursor.moveToFirst();
					String img_path = actualimagecursor.getString(actual_image_column_index);
					actualimagecursor.close();
					textView.setTextSize(13);
					textView.setText(img_path);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * The dialog reads shareActivity when it is first created, so it must be set before show().
	 */
	public void showCopyDialog(){
		
		copyDialog.setShareActivity(this);
		copyDialog.show();

	}
	
	
	
	// ins分享
	public void toInsImage() {
		String type = "image/*";
		String filename = shareUri.toString();
		createInstagramIntent(type, filename);
	}

	/**
	 * Builds an ACTION_SEND limited to the Instagram package, with shareUri as the stream, and
	 * opens it through a chooser.
	 */
	private void createInstagramIntent(String type, String mediaPath) {
		
		// Create the new Intent using the 'Send' action.
		Intent share = new Intent(android.content.Intent.ACTION_SEND);
		// setPackage restricts resolution to Instagram, so the chooser lists only Instagram's
		// share targets.
		share.setPackage(OtherAppPackages.instagramPackage);
		// Set the MIME type
		share.setType(type);

		// Create the URI from the media
		File media = new File(mediaPath);
		Uri uri = Uri.fromFile(media);
		
		// Add the URI to the Intent.
		share.putExtra(Intent.EXTRA_STREAM, shareUri);
		// Show the chooser.
		startActivity(Intent.createChooser(share, "Share to"));
	}

	// 其他应用分享
	public void toMoreImage() {
		// Delegates to ShareToNoTagApp with only the activity and the Uri, and no target package.
		ShareToNoTagApp.shareImageFromUri(this,shareUri);
	}

	// facebook分享
	public void toFaceBookImage() {
		// Delegates Facebook sharing to the library helper ShareToFacebook.
		ShareToFacebook.shareImageFromUri(this ,shareUri);
	}

	// twitter分享
	public void toTwitterImage() {
		// Shares to Twitter through ShareToApp, passing the "sharetw" key and the default tag from
		// ShareTag.
		ShareToApp.shareImageFromUri(this, OtherAppPackages.twitterPackage, "sharetw",
				ShareTag.getDefaultTag(this), shareUri);
	}

	// mail分享
	public void toMailImage() {
		// Opens an email chooser with the image attached in an EXTRA_STREAM list. The To list
		// holds two empty strings, and the body and subject are fixed text.
		String[] tos = { "", "" };
		String[] ccs = {};
		Intent intent = new Intent(Intent.ACTION_SEND_MULTIPLE);
		intent.putExtra(Intent.EXTRA_EMAIL, tos);
		intent.putExtra(Intent.EXTRA_CC, ccs);
		intent.putExtra(Intent.EXTRA_TEXT, "body");
		intent.putExtra(Intent.EXTRA_SUBJECT, "subject");

		ArrayList<Uri> imageUris = new ArrayList<Uri>();
		imageUris.add(shareUri);

		intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, imageUris);
		intent.setType("image/*");
		intent.setType("message/rfc822");

		startActivity(Intent.createChooser(intent, "Choose Email Client"));

	}

	public void toWhatsApp(){
		// Same call as toTwitterImage, including the "sharetw" key, but aimed at the WhatsApp
		// package.
		ShareToApp.shareImageFromUri(this, OtherAppPackages.whatsappPackage, "sharetw",
				ShareTag.getDefaultTag(this), shareUri);
	}
	
	/**
	 * Static so that the rating prompt's Feedback callback can call it with the activity. Any
	 * Throwable from building or starting the chooser is printed and ignored.
	 */
	public static void toMailFeedback(Activity activity) {
		try {
			Intent intent = new Intent(Intent.ACTION_SEND_MULTIPLE);
			String[] tos = { "support@feedback.example" };
			String[] ccs = {};
			intent.putExtra(Intent.EXTRA_EMAIL, tos);
			intent.putExtra(Intent.EXTRA_CC, ccs);
			intent.putExtra(Intent.EXTRA_SUBJECT, "Feedback");
			intent.setType("message/rfc822");

			activity.startActivity(Intent.createChooser(intent, "Choose Email Client"));
		} catch (Throwable e) {
			e.printStackTrace();
		}

	}

}
