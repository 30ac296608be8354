/*
 * Home screen with four entry points: capture a photo with the camera, pick one from the gallery,
 * open the collage gallery, or open another app (or its store page). Gallery and camera results
 * come back through onActivityResult, which passes the image URI as the "uri" extra to
 * TemplateSquareActivity. The header shows a native ad taken from LoadingActivity's static
 * SNativeManager, or the asset banner when no ad is available. onStop recycles the banner bitmap,
 * so onStart decodes it again whenever the banner flag is set. Camera, edit and collage need the
 * storage permission, and refusing it finishes this screen.
 */
package mobi.garleTia.SnapPhoto.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;
import com.facebook.ads.AdChoicesView;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import mobi.alriro.lib.activity.FragmentActivityTemplate;
import mobi.alriro.lib.bitmap.BitmapUtil;
import mobi.alriro.lib.otherapp.OtherApp;
import mobi.alriro.lib.sysutillib.ScreenInfoUtil;
import mobi.alriro.lib.view.image.IgnoreRecycleImageView;
import mobi.alriro.shimmer.Shimmer;
import mobi.alriro.shimmer.ShimmerButton;
import mobi.garleTia.SnapPhoto.utils.FOBitmapUtil;
import mobi.garleTia.SnapPhoto.R;
import mobi.garleTia.SnapPhoto.application.QuickSquareNewApplication;
import mobi.garleTia.SnapPhoto.widget.RecommendDialog;

public class HomeActivity extends FragmentActivityTemplate {
	/**
	 * onActivityResult uses the request codes to tell which screen answered. PIC_RESULT, used for
	 * TemplateSquareActivity, falls into its default branch and is ignored.
	 */
	public static final int SIZE_PICK_IMAGE = 1;
	static final int SIZE_CAMERA_IMAGE = 2;
	static final int PIC_RESULT = 3;
	private ImageView homeBanner;
	private RelativeLayout nativeLayout;
	/**
	 * Set in onCreate only when no ad could be taken. onStart reads it to decide whether to decode
	 * the asset banner.
	 */
	private boolean loadBannerImage;
	private IgnoreRecycleImageView btn_camera, btn_edit, btn_collage, btn_follow;
	private FrameLayout adSolo;
	private RecommendDialog dialog;
	/**
	 * onRequestPermissionsResult matches on this code to find the answer to requestPermission's
	 * request.
	 */
	public static final int EXTERNAL_STORAGE_REQ_CODE = 10;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_home);
		initUI();
		// This takes the next ad from the static manager that LoadingActivity created and loaded,
		// if the splash ran in this process. When no ad is available, the flag below makes onStart
		// draw the asset banner instead.
		final NativeAd nativeAd = LoadingActivity.SNativeManager != null ? LoadingActivity.SNativeManager.nextNativeAd() : null;
		if (nativeAd != null) {
			onAdLoaded(nativeAd);
		} else {
			loadBannerImage = true;
		}
	}

	private void initUI() {
		homeBanner = (ImageView) findViewById(R.id.img_header);
		nativeLayout = (RelativeLayout) findViewById(R.id.native_layout);

		btn_camera = (IgnoreRecycleImageView) findViewById(R.id.btn_camera);
		btn_edit = (IgnoreRecycleImageView) findViewById(R.id.btn_edit);
		btn_collage = (IgnoreRecycleImageView) findViewById(R.id.btn_collage);
		btn_follow = (IgnoreRecycleImageView) findViewById(R.id.btn_follow);

		// If the permission is missing, a tap only starts the system request. The user must tap
		// again after granting, because nothing resumes the action.
		btn_camera.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (requestPermission()) {
					clickCamera();
				}
			}
		});
		btn_edit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (requestPermission()) {
					clickEdit();
				}
			}
		});
		// No check here, because clickCollage checks the permission itself. Follow needs no
		// permission.
		btn_collage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				clickCollage();
			}
		});
		btn_follow.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				clickFollow();
			}
		});
		if (SysConfig.isMinScreen()) {
			fitSmallScreen();
		}
	}

	/**
	 * Forces all four buttons to 90dp squares, centered. Camera and collage share one params
	 * object with a 10dp left margin; edit and follow share another with a 10dp right margin.
	 */
	private void fitSmallScreen() {
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
				ScreenInfoUtil.dip2px(this, 90), ScreenInfoUtil.dip2px(this, 90));
		lp.gravity = Gravity.CENTER;
		lp.leftMargin = ScreenInfoUtil.dip2px(this, 10);
		FrameLayout.LayoutParams lp2 = new FrameLayout.LayoutParams(
				ScreenInfoUtil.dip2px(this, 90), ScreenInfoUtil.dip2px(this, 90));
		lp2.gravity = Gravity.CENTER;
		lp2.rightMargin = ScreenInfoUtil.dip2px(this, 10);
		btn_camera.setLayoutParams(lp);
		btn_edit.setLayoutParams(lp2);
		btn_collage.setLayoutParams(lp);
		btn_follow.setLayoutParams(lp2);
	}

	/**
	 * The permission is checked again even though the listener already did. If launching the
	 * picker throws, the error is only printed and the analytics event is still logged.
	 */
	private void clickEdit() {
		if (requestPermission()) {
			try {
				Intent intent = new Intent(Intent.ACTION_PICK,
						MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
				intent.setType("image/*");
				startActivityForResult(intent, SIZE_PICK_IMAGE);
			} catch (Exception e) {
				e.printStackTrace();
			}
			Answers.getInstance().logCustom(new CustomEvent("Click event")
					.putCustomAttribute("Home", "click gallery"));
		}
	}

	/**
	 * When external storage is not mounted, the tap does nothing. The camera writes to one fixed
	 * file in the hidden .tmpb directory, so each capture overwrites the previous one.
	 * onActivityResult rebuilds the same path, so the two must stay in sync.
	 */
	private void clickCamera() {
		String state = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(state)) {
			File path = new File(Environment.getExternalStorageDirectory().getPath() + "/.tmpb/");
			path.mkdirs();
			File photoFile = new File(path, "quicksquarenew_camera.jpg");
			Uri newImageUri = Uri.fromFile(photoFile);
			try {
				Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				intent.putExtra(MediaStore.EXTRA_OUTPUT, newImageUri);
				startActivityForResult(intent, SIZE_CAMERA_IMAGE);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * GalleryActivity receives start_activity_key = 1.
	 */
	private void clickCollage() {
		if (requestPermission()) {
			Intent intent = new Intent(HomeActivity.this, GalleryActivity.class);
			intent.putExtra("start_activity_key", 1);
			startActivity(intent);
		}
	}

	private void clickFollow() {
		OtherApp.openIntentOrInMarket(this, "com.garleTia.android.instacam", "com.garleTia.android.instacam.HiApplication");
	}

	@Override
	protected void onStart() {
		super.onStart();
		// The banner is decoded here rather than in onCreate because onStop recycles it; each
		// return to the screen needs a fresh bitmap. Low-memory devices pass 2 as an extra
		// argument to the decoder.
		if (loadBannerImage) {
			Bitmap bitmap;
			if (!QuickSquareNewApplication.isLowMemoryDevice) {
				bitmap = BitmapUtil.getImageFromAssetsFile(getResources(), "homebg/home_banner.jpg");
			} else {
				bitmap = BitmapUtil.getImageFromAssetsFile(getResources(), "homebg/home_banner.jpg", 2);
			}
			homeBanner.setImageBitmap(bitmap);
		}
		// Scales the 720x500 header ratio to the screen width. Example: on a 1080px-wide screen,
		// scale = 720/1080 ≈ 0.667 and height = 500/0.667 ≈ 750. The banner and the ad layout
		// share the same params object, so both get this size.
		float scale = 720f / ScreenInfoUtil.screenWidth(getApplicationContext());
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) homeBanner.getLayoutParams();
		lp.width = ScreenInfoUtil.screenWidth(getApplicationContext());
		lp.height = (int) (500 / scale);
		homeBanner.setLayoutParams(lp);
		nativeLayout.setLayoutParams(lp);

		// Which follow icon is shown depends only on whether this package is installed.
		if (OtherApp.isInstalled(this, "inshot.photoeditor.selfiecamerb")) {
			btn_follow.setImageResource(R.drawable.btn_have_scrap_selector);
		} else {
			btn_follow.setImageResource(R.drawable.btn_home_scrap_selector);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled or failed results are ignored.
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
				case SIZE_PICK_IMAGE:
					Uri uri = data.getData();
					if (uri != null) {
						Intent intent = new Intent(HomeActivity.this, TemplateSquareActivity.class);
						intent.putExtra("uri", uri.toString());
						startActivityForResult(intent, PIC_RESULT);

					} else {
						Toast.makeText(QuickSquareNewApplication.context,
								"The image does not exist!", Toast.LENGTH_LONG).show();
					}
					break;
				// The camera wrote to the EXTRA_OUTPUT file, so the result intent is not read; the
				// URI is rebuilt from the same fixed path that clickCamera used.
				case SIZE_CAMERA_IMAGE:
					File photoFile = new File(Environment.getExternalStorageDirectory().getPath() +
							"/.tmpb/quicksquarenew_camera.jpg");
					Uri newImageUri = Uri.fromFile(photoFile);
					Intent intent = new Intent(HomeActivity.this, TemplateSquareActivity.class);
					intent.putExtra("uri", newImageUri.toString());
					startActivityForResult(intent, PIC_RESULT);
					break;
				default:
					break;
			}
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Frees the banner bitmap while the screen is hidden; onStart decodes it again when the
		// banner flag is set.
		FOBitmapUtil.recycleImageView(homeBanner);
		System.gc();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Returns true only when WRITE_EXTERNAL_STORAGE is already granted. Otherwise it returns false
	 * and starts the system request, which answers in onRequestPermissionsResult; when the system
	 * says a rationale is due, a toast shows first.
	 */
	public boolean requestPermission() {
		boolean permissionOK = false;
		if (ContextCompat.checkSelfPermission(HomeActivity.this,
				Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
			if (ActivityCompat.shouldShowRequestPermissionRationale(HomeActivity.this,
					Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
				Toast.makeText(this, "Please give me the permission", Toast.LENGTH_SHORT).show();
				ActivityCompat.requestPermissions(HomeActivity.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, EXTERNAL_STORAGE_REQ_CODE);
			} else {
				ActivityCompat.requestPermissions(HomeActivity.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, EXTERNAL_STORAGE_REQ_CODE);
			}
		} else {
			permissionOK = true;
			// you have permission go ahead
		}
		return permissionOK;
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		switch (requestCode) {
			case EXTERNAL_STORAGE_REQ_CODE: {
				// If request is cancelled, the result arrays are empty.
				if (!(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
					finish();
				}
				break;
			}
		}
	}

	/**
	 * Binds the ad into the header layout, starts the shimmer on the call-to-action, and adds the
	 * AdChoices view. Only the title, the call-to-action and the media are registered for clicks;
	 * the body is not. onCreate calls this method.
	 */
	public void onAdLoaded(final NativeAd nativeAd) {
		nativeLayout.setVisibility(View.VISIBLE);
		TextView nativeAdTitle = (TextView) nativeLayout.findViewById(R.id.native_ad_title);
		MediaView nativeAdMedia = (MediaView) nativeLayout.findViewById(R.id.native_ad_media);
		TextView nativeAdBody = (TextView) nativeLayout.findViewById(R.id.native_ad_body);
		ShimmerButton nativeAdCallToAction = (ShimmerButton) nativeLayout.findViewById(R.id.native_ad_call_to_action);

		nativeAdTitle.setText(nativeAd.getAdTitle());
		nativeAdCallToAction.setText(nativeAd.getAdCallToAction());
		nativeAdBody.setText(nativeAd.getAdBody());
		nativeAdMedia.setNativeAd(nativeAd);

		nativeAdTitle.setTypeface(QuickSquareNewApplication.TextFont);
		nativeAdBody.setTypeface(QuickSquareNewApplication.TextFont);
		Shimmer shimmer = new Shimmer();
		shimmer.start(nativeAdCallToAction);

		LinearLayout adChoicesContainer = (LinearLayout) findViewById(R.id.ad_choices_container);
		AdChoicesView adChoicesView = new AdChoicesView(this, nativeAd, true);
		adChoicesContainer.addView(adChoicesView);

		List<View> clickableViews = new ArrayList<>();
		clickableViews.add(nativeAdTitle);
		clickableViews.add(nativeAdCallToAction);
		clickableViews.add(nativeAdMedia);
		nativeAd.registerViewForInteraction(nativeLayout, clickableViews);
	}
}
