/*
 * Splash screen that sets up Crashlytics and sticker history, and starts loading one native ad
 * into the public static SNativeManager, which HomeActivity later reads for its header. Three
 * seconds after the first resume, it shows the ad with a four-second skip countdown if the
 * listener reported a load, and otherwise opens HomeActivity. All timers share one Handler, and
 * onDestroy clears it. isSkip stops the countdown text and the delayed launch once the user skips.
 */
package mobi.garleTia.SnapPhoto.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;
import com.facebook.ads.AdChoicesView;
import com.facebook.ads.AdError;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdsManager;

import io.fabric.sdk.android.Fabric;

import java.util.ArrayList;
import java.util.List;

import mobi.alriro.lib.activity.FragmentActivityTemplate;
import mobi.alriro.lib.bitmap.BitmapUtil;
import mobi.alriro.shimmer.Shimmer;
import mobi.alriro.shimmer.ShimmerTextView;
import mobi.alriro.stickeremoji.resources.StickerHistory;
import mobi.garleTia.SnapPhoto.R;
import mobi.garleTia.SnapPhoto.application.QuickSquareNewApplication;
import mobi.garleTia.SnapPhoto.utils.FOBitmapUtil;

public class LoadingActivity extends FragmentActivityTemplate {

    private ImageView imageView, imgBottom;
    /**
     * Guards onResume so the 3-second timer is posted only once, even when the activity resumes
     * again.
     */
    private boolean isInited = false;
    private Handler handler = new Handler();
    /**
     * Set by the ads listener. It is read only when the 3-second timer fires, so an ad that
     * arrives later is not shown on this screen.
     */
    private boolean isLoadedAds;
    private RelativeLayout adView;
    public static NativeAdsManager SNativeManager;
    private TextView skipADText, tagText;
    private boolean isSkip = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Fabric.with(this, new Crashlytics());
        setContentView(R.layout.activity_loading);
        StickerHistory.getInstance(getApplicationContext());

        imageView = (ImageView) findViewById(R.id.load_icon);
        imgBottom = (ImageView) findViewById(R.id.load_bottom);
        skipADText = (TextView) findViewById(R.id.skip_ad);
        // Skip works at any time. It opens home at once, and isSkip stops the pending timers from
        // changing the text or launching a second HomeActivity.
        skipADText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isSkip = true;
                startHomeActivity();
            }
        });
        initNativeAd();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (!isInited) {
            isInited = true;
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {

                    if (isLoadedAds) {
                        showNativeAD();
                    } else {
                        startHomeActivity();
                    }
                }
            }, 3000);

        }
    }

    private void initNativeAd() {
        // Requests a single ad, using the placement id from SysConfig.
        SNativeManager = new NativeAdsManager(getApplicationContext(), SysConfig.facebook_start_page_id, 1);
        SNativeManager.setListener(new NativeAdsManager.Listener() {
            @Override
            public void onAdsLoaded() {
                Log.i("MyData", "onAdsLoaded ");
                // This only sets the flag; showing the ad waits for the 3-second timer in
                // onResume.
                isLoadedAds = true;
            }

            @Override
            public void onAdError(AdError adError) {
                Log.i("MyData", "error " + adError.getErrorMessage());
            }
        });
        SNativeManager.loadAds();
    }

    /**
     * Finishing means Back from the home screen does not return to the splash.
     */
    private void startHomeActivity() {
        Intent intent = new Intent(LoadingActivity.this, HomeActivity.class);
        startActivity(intent);
        finish();
    }

    public void showNativeAD() {
        // nextNativeAd can still return null, in which case home opens at once. Timeline: the ad
        // appears about 3s after the first resume, and home opens 4s later, about 7s in total.
        final NativeAd nativeAd = SNativeManager.nextNativeAd();
        if (nativeAd != null) {
            onAdLoaded(nativeAd);

            // Start home activity after 4s unless skipped
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!isSkip) {
                        Intent intent = new Intent(LoadingActivity.this, HomeActivity.class);
                        startActivity(intent);
                        finish();
                    }
                }
            }, 4000);

            skipADText.setText("Skip AD (4s)");
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!isSkip) {
                        skipADText.setText("Skip AD (3s)");
                    }
                }
            }, 1000);
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!isSkip) {
                        skipADText.setText("Skip AD (2s)");
                    }
                }
            }, 2000);
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!isSkip) {
                        skipADText.setText("Skip AD (1s)");
                    }
                }
            }, 3000);

            // Posted at 3900 rather than 4000 so "0s" is drawn before the 4000ms launch runs.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!isSkip) {
                        skipADText.setText("Skip AD (0s)");
                    }
                }
            }, 3900);
        } else {
            startHomeActivity();
        }
    }

    public void onAdLoaded(final NativeAd nativeAd) {

        // Unlike HomeActivity, this registers the body as clickable too. It hides the center icon
        // so the ad takes its place.
        adView = (RelativeLayout) findViewById(R.id.native_ad_layout);
        adView.setVisibility(View.VISIBLE);
        TextView nativeAdTitle = (TextView) adView.findViewById(R.id.native_ad_title);
        MediaView nativeAdMedia = (MediaView) adView.findViewById(R.id.native_ad_media);
        TextView nativeAdBody = (TextView) adView.findViewById(R.id.native_ad_body);
        ShimmerTextView nativeAdCallToAction = (ShimmerTextView) adView.findViewById(R.id.native_ad_call_to_action);

        // Setting the Text
        nativeAdTitle.setText(nativeAd.getAdTitle());
        nativeAdBody.setText(nativeAd.getAdBody());
        nativeAdCallToAction.setText(nativeAd.getAdCallToAction());
        nativeAdMedia.setNativeAd(nativeAd);

        // Create shimmer effect like FB app
        Shimmer shimmer = new Shimmer();
        shimmer.start(nativeAdCallToAction);

        nativeAdTitle.setTypeface(QuickSquareNewApplication.TextFont);
        nativeAdBody.setTypeface(QuickSquareNewApplication.TextFont);

        LinearLayout adChoicesContainer = (LinearLayout) findViewById(R.id.ad_choices_container);
        AdChoicesView adChoicesView = new AdChoicesView(this, nativeAd, true);
        adChoicesContainer.addView(adChoicesView);

        // Register the title, CTA, media and body to listen for clicks.
        List<View> clickableViews = new ArrayList<>();
        clickableViews.add(nativeAdTitle);
        clickableViews.add(nativeAdCallToAction);
        clickableViews.add(nativeAdMedia);
        clickableViews.add(nativeAdBody);
        nativeAd.registerViewForInteraction(adView, clickableViews);
        imageView.setVisibility(View.INVISIBLE);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Back or Skip ends the splash: its pending timers must not open home after it.
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * The splash images are decoded on every start because onStop recycles them. Low-memory
     * devices pass 2 as an extra argument to the decoder.
     */
    @Override
    public void onStart() {
        super.onStart();
        Bitmap bitmap, bitmapBottom;
        if (QuickSquareNewApplication.isLowMemoryDevice) {
            bitmap = BitmapUtil.getImageFromAssetsFile(getResources(), "homebg/instasquare_icon.png", 2);
            bitmapBottom = BitmapUtil.getImageFromAssetsFile(getResources(), "homebg/instasquare.png", 2);

        } else {
            bitmap = BitmapUtil.getImageFromAssetsFile(getResources(), "homebg/instasquare_icon.png");
            bitmapBottom = BitmapUtil.getImageFromAssetsFile(getResources(), "homebg/instasquare.png");
        }

        imageView.setImageBitmap(bitmap);
        imgBottom.setImageBitmap(bitmapBottom);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Frees both splash bitmaps while the screen is hidden; onStart decodes them again.
        FOBitmapUtil.recycleImageView(imageView);
        FOBitmapUtil.recycleImageView(imgBottom);
        System.gc();
    }

}
