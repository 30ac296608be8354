/*
 * Settings screen that wires each row of the view_setting layout to an action: opening social
 * pages in their app or a browser, showing a rating prompt, composing feedback or translation
 * mails, opening the legal screen, and toggling a hashtag preference. onCreate does all the
 * wiring, fills in the version text and fonts, then syncs the hashtag button with the "y"/"n"
 * value stored under the SysConfig keys. The static mail and device-info helpers read
 * QuickSquareNewApplication.context, so they rely on the application's onCreate having run first.
 */
package mobi.garleTia.SnapPhoto.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.text.format.Formatter;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.FileReader;

import mobi.alriro.lib.activity.FragmentActivityTemplate;
import mobi.alriro.lib.rate.pop.AppRate;
import mobi.alriro.lib.share.ShareOtherApp;
import mobi.alriro.lib.sysutillib.PreferencesUtil;
import mobi.alriro.lib.sysutillib.ScreenInfoUtil;
import mobi.garleTia.SnapPhoto.R;
import mobi.garleTia.SnapPhoto.application.QuickSquareNewApplication;

public class SetingActivity extends FragmentActivityTemplate {

    private TextView versionText;
    /**
     * Kept as a field so the click listener can flip its selected state after onCreate has
     * returned.
     */
    private View btnHashtag;

    @Override
    protected void onCreate( Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_setting);

        findViewById(R.id.seting_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        // If Instagram is installed, the intent is pinned to its package so the profile opens in
        // the app; otherwise any handler for the URI, usually a browser, gets it.
        findViewById(R.id.follow_us).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean isInstall = ShareOtherApp.isInstagramInstall(SetingActivity.this);
                if (isInstall) {
                    try {
                        Intent i =new Intent(Intent.ACTION_VIEW).setData(Uri.parse("http://instagram.com/_u/example_account"));
                        i.setPackage("com.instagram.android");
                        startActivity(i);
                    } catch (Exception e) {
                        Uri uri = Uri.parse("http://instagram.com/_u/example_account");
                        Intent i = new Intent(Intent.ACTION_VIEW, uri);
                        startActivity(i);
                    }
                } else {
                    Uri uri = Uri.parse("http://instagram.com/_u/example_account");
                    Intent i = new Intent(Intent.ACTION_VIEW, uri);
                    startActivity(i);
                }
            }
        });
        // Same app-first, then generic-viewer pattern as the Instagram row, using the Facebook
        // package.
        findViewById(R.id.follow_facebook).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean isInstall = ShareOtherApp.isFacebookInstall(SetingActivity.this);
                if (isInstall) {
                    try {
                        Intent i =new Intent(Intent.ACTION_VIEW).setData(Uri.parse("https://www.facebook.com/example.page"));
                        i.setPackage("com.facebook.katana");
                        startActivity(i);
                    } catch (Exception e) {
                        Uri uri = Uri.parse("https://www.facebook.com/example.page");
                        Intent i = new Intent(Intent.ACTION_VIEW, uri);
                        startActivity(i);
                    }
                } else {
                    Uri uri = Uri.parse("https://www.facebook.com/example.page");
                    Intent i = new Intent(Intent.ACTION_VIEW, uri);
                    startActivity(i);
                }
            }
        });

        findViewById(R.id.rate_5_stars).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The rating dialog is built fresh on every tap, and its texts are set before
                // showRate displays it.
                AppRate apprate = new AppRate(SetingActivity.this);
                apprate.setMessage(getString(R.string.rate_msg));
                apprate.setBtOkText(getString(R.string.rate_ok));
                apprate.setBtCandelText(getString(R.string.rate_dismiss));
                apprate.setTitle(getString(R.string.rate_title));
                apprate.showRate();
            }
        });
        findViewById(R.id.feedback).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toMailFeedback(SetingActivity.this);
            }
        });
        findViewById(R.id.iocalization).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toMailIocalization();
            }
        });
        findViewById(R.id.legal).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(SetingActivity.this, LegalActivity.class);
                startActivity(i);
            }
        });

        btnHashtag = findViewById(R.id.btn_hashtag);
        btnHashtag.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles the stored flag: "y" becomes "n" and the button is deselected, while any
                // other non-null value becomes "y" and the button is selected. Because onCreate
                // stores "y" when the key is unset, the null branch below runs only if the value
                // is missing at click time.
                String value = PreferencesUtil.get(SetingActivity.this,SysConfig.SYSCONFIG_TAG,SysConfig.HASHTAG_TAG);
                if (value!=null) {
                    if (!"y".equals(value)) {
                        PreferencesUtil.save(SetingActivity.this,SysConfig.SYSCONFIG_TAG,SysConfig.HASHTAG_TAG, "y");
                        btnHashtag.setSelected(true);
                    } else {
                        PreferencesUtil.save(SetingActivity.this,SysConfig.SYSCONFIG_TAG,SysConfig.HASHTAG_TAG, "n");
                        btnHashtag.setSelected(false);
                    }
                }else {
                    PreferencesUtil.save(SetingActivity.this,SysConfig.SYSCONFIG_TAG,SysConfig.HASHTAG_TAG, "n");
                    btnHashtag.setSelected(false);
                }
            }
        });

        versionText = (TextView) findViewById(R.id.version_text);
        versionText.setTypeface(QuickSquareNewApplication.TextFont);
        versionText.setText(getVersion());

        // Each id must exist in view_setting; otherwise findViewById returns null and setTypeface
        // throws a NullPointerException in the loop.
        TextView[] views = new TextView[] {
                (TextView) findViewById(R.id.seting_follow),
                (TextView) findViewById(R.id.seting_facebook),
                (TextView) findViewById(R.id.feedback_text),
                (TextView) findViewById(R.id.iocalization_text),
                (TextView) findViewById(R.id.legal_text),
                (TextView) findViewById(R.id.seting_rate),
                (TextView) findViewById(R.id.seting_version),
                (TextView) findViewById(R.id.hashtag_text)
        };
        for (TextView view : views) {
            view.setTypeface(QuickSquareNewApplication.TextFont);
        }

        // Initial state: an unset key defaults to "y" and is written back, so the hashtag option
        // starts enabled. Any stored value other than "y" shows the button deselected without
        // rewriting it.
        String value = PreferencesUtil.get(SetingActivity.this,SysConfig.SYSCONFIG_TAG,SysConfig.HASHTAG_TAG);

        if (value!=null) {
            if (!"y".equals(value)) {
                btnHashtag.setSelected(false);
            }else {
                PreferencesUtil.save(SetingActivity.this,SysConfig.SYSCONFIG_TAG,SysConfig.HASHTAG_TAG, "y");
                btnHashtag.setSelected(true);
            }
        }else {
            PreferencesUtil.save(SetingActivity.this,SysConfig.SYSCONFIG_TAG,SysConfig.HASHTAG_TAG, "y");
            btnHashtag.setSelected(true);
        }

        // Runs last, after all views are set up; the base body is empty, so only an override loads
        // anything.
        loadAdmobNormalAd();

    }

    /**
     * Returns the manifest versionName, or an empty string if the package lookup fails.
     */
    private String getVersion() {
        String version = "";
        try {
            PackageInfo pi = getPackageManager().getPackageInfo(getPackageName(), 0);
            version = pi.versionName;
        } catch (PackageManager.NameNotFoundException e) {
        }
        return version;
    }

    /**
     * Opens a mail chooser addressed to the feedback inbox, with a device report from getInfo as
     * the body. Anything thrown while building or starting it is printed rather than allowed to
     * crash the screen.
     */
    public static void toMailFeedback( Activity context) {
        try {
            Intent intent = new Intent(Intent.ACTION_SEND_MULTIPLE);
            String[] tos = { "feedback@mail.example" };
            String[] ccs = {};
            intent.putExtra(Intent.EXTRA_EMAIL, tos);
            intent.putExtra(Intent.EXTRA_CC, ccs);
            intent.putExtra(Intent.EXTRA_TEXT, getInfo());
            intent.putExtra(Intent.EXTRA_SUBJECT, "Feedback");
            // The message/rfc822 type narrows the chooser to mail clients.
            intent.setType("message/rfc822");
            context.startActivity(Intent.createChooser(intent, "Choose Email Client"));
        } catch (final Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the mail body from the device model, brand, screen height*width and total RAM, and
     * ends it with a "Feedback:" line for the user to type under.
     */
    private static String getInfo() {
        TelephonyManager telephonyManager = (TelephonyManager) QuickSquareNewApplication.context.getSystemService(Context.TELEPHONY_SERVICE);
        try {
            telephonyManager.getDeviceId();
            telephonyManager.getSubscriberId();
        } catch (SecurityException e) {
            // Android 10 and later, or no phone-state permission: the mail goes without them.
        }
        String model = Build.MODEL; // 手机型号
        String brand = Build.BRAND;// 手机品牌
        String ret = "手机型号：" + model + " 手机品牌：" + brand + " 分辨率："
                + ScreenInfoUtil.screenHeight(QuickSquareNewApplication.context)
                + "*"
                + ScreenInfoUtil.screenWidth(QuickSquareNewApplication.context)
                + " 内存：" + getTotalMemory();
        return ret + "\n Feedback:";
    }

    /**
     * Reads the MemTotal figure from the first line of /proc/meminfo and formats it as a readable
     * size.
     */
    private static String getTotalMemory() {
        String memInfoPath = "/proc/meminfo";// 系统内存信息文件
        String firstLine;
        String[] fields;
        long totalMemory = 0;
        try {
            FileReader fileReader = new FileReader(memInfoPath);
            BufferedReader reader = new BufferedReader(
                    fileReader, 8192);
            firstLine = reader.readLine();// 读取meminfo第一行，系统内存大小
            // A line such as "MemTotal:   3903844 kB" splits on runs of whitespace into
            // ["MemTotal:", "3903844", "kB"], so index 1 holds the number.
            fields = firstLine.split("\\s+");
            for (String num : fields) {
                Log.i(firstLine, num + "\t");
            }
            // Continuing the example, 3903844 * 1024 gives 3997536256 bytes; the 1024L makes the
            // product long, so it does not overflow int.
            totalMemory = Integer.valueOf(fields[1]).intValue() * 1024L;// 获得系统总内存，单位是KB，乘以1024转换为Byte
            reader.close();

        } catch (Exception e) {
        }
        return Formatter.formatFileSize(QuickSquareNewApplication.context,
                totalMemory);// Byte转换为KB或者MB，内存大小规格化
    }

    /**
     * Opens a mail chooser with a fixed translation-offer body. Unlike toMailFeedback, it has no
     * catch, so an exception from startActivity reaches the click listener.
     */
    private void toMailIocalization() {
        Intent intent = new Intent(Intent.ACTION_SEND_MULTIPLE);
        String[] tos = { "feedback@mail.example" };
        String[] ccs = {};
        String bodyText = "I would like to help you translate the Square Quick. Please contact me. Language:en_US\n";
        intent.putExtra(Intent.EXTRA_EMAIL, tos);
        intent.putExtra(Intent.EXTRA_CC, ccs);
        intent.putExtra(Intent.EXTRA_TEXT, bodyText);
        intent.putExtra(Intent.EXTRA_SUBJECT, "Iocalization");
        intent.setType("message/rfc822");
        startActivity(Intent.createChooser(intent, "Choose Email Client"));
    }

    /**
     * Called at the end of onCreate; a subclass can override it to load an ad once the layout
     * exists.
     */
    protected void loadAdmobNormalAd() {

    }

}
