/*
 * Application entry point that runs before any activity. It publishes the application context and
 * fonts through static fields, registers the crash handler, sorts the device into one of three
 * memory tiers by its per-app memory class, and hands InstaTextView the typefaces listed by
 * FontManager. Other classes read these statics, so they are valid only after this onCreate has
 * run.
 */
package mobi.garleTia.SnapPhoto.application;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.graphics.Typeface;

import java.util.LinkedList;
import java.util.List;

import mobi.alriro.lib.instatextview.resource.FontRes;
import mobi.alriro.lib.instatextview.resource.manager.FontManager;
import mobi.alriro.lib.instatextview.textview.InstaTextView;
import mobi.garleTia.SnapPhoto.utils.MyCrashHandler;

public class QuickSquareNewApplication extends Application {
	/**
	 * Application context shared with static helpers such as SysConfig and SetingActivity.getInfo.
	 */
	public static Context context;
	public static Typeface WatermarkFont;
	public static Typeface TextFont;

	@Override
	public void onCreate() {
		super.onCreate();
		// Set before anything else so later steps and other classes can already use it.
		context = this.getApplicationContext();

		MyCrashHandler.getInstance().register(this);

		ActivityManager mActivityManager = null;
		mActivityManager = (ActivityManager) getApplicationContext()
				.getSystemService(Context.ACTIVITY_SERVICE);
		memoryVolume = mActivityManager.getMemoryClass();

		// The tiers split on memory class in MB: 32 or less is low, 33 to 63 is middle, and 64 or
		// more is large, so exactly one flag ends up true.
		if (mActivityManager.getMemoryClass() <= 32) {
			isLowMemoryDevice = true;
		} else {
			isLowMemoryDevice = false;
		}

		ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
		mActivityManager.getMemoryInfo(mi);

		if (mActivityManager.getMemoryClass() > 32
				&& mActivityManager.getMemoryClass() < 64) {
			isMiddleMemoryDevice = true;
		} else {
			isMiddleMemoryDevice = false;
		}

		if (mActivityManager.getMemoryClass() >= 64) {
			islargeMemoryDevice = true;
		} else if (mActivityManager.getMemoryClass() < 64) {
			islargeMemoryDevice = false;
		}

		WatermarkFont = Typeface.createFromAsset(getAssets(),
				"fonts/upclbi.ttf");
        // TextFont is the typeface that the settings screen applies to its labels.
        TextFont = Typeface.createFromAsset(getAssets(),"fonts/Gotham.otf");

        // Builds one typeface per FontManager entry in index order, so list position i matches
        // resource index i.
        List<Typeface> tfList = new LinkedList<Typeface>();
        FontManager fManager = new FontManager();
        int count = fManager.getCount();
        for (int i=0;i<count;i++){
            FontRes res = fManager.getRes(i);
            tfList.add(res.getFontTypeface(getApplicationContext()));
        }
        InstaTextView.setTfList(tfList);
	}

	/**
	 * Holds the memory class in MB read during onCreate.
	 */
	private int memoryVolume;
    public static boolean isLowMemoryDevice = false;
    public static boolean isMiddleMemoryDevice = false;
	public static boolean islargeMemoryDevice = false;

}
