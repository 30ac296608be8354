/*
 * A dialog showing an image with back and install buttons. Back dismisses it, while the install
 * button and the image both call the single listener set by setClickInstallListener. The image
 * bitmap is loaded from assets on every show and recycled on every dismiss.
 */
package mobi.garleTia.SnapPhoto.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import mobi.alriro.lib.bitmap.BitmapUtil;
import mobi.garleTia.SnapPhoto.R;
import mobi.garleTia.SnapPhoto.application.QuickSquareNewApplication;

public class RecommendDialog extends Dialog {

    private View backBtn;
    private View installBtn;
    private ImageView imageView;
    private View.OnClickListener listener;

    public RecommendDialog(Context context, int themeResId) {
        super(context,themeResId);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_recommend);

        backBtn = findViewById(R.id.btn_back);
        installBtn = findViewById(R.id.btn_install);
        imageView = (ImageView) findViewById(R.id.image_view);

        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RecommendDialog.this.dismiss();
            }
        });

        installBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // null is passed, so the listener must not read its View argument.
                    listener.onClick(null);
                }
            }
        });

        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onClick(null);
                }
            }
        });

        TextView topText = (TextView) findViewById(R.id.top_text);
        TextView install = (TextView) findViewById(R.id.install_text);
        topText.setTypeface(QuickSquareNewApplication.TextFont);
        install.setTypeface(QuickSquareNewApplication.TextFont);
    }



    public void setClickInstallListener(View.OnClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void show() {
        // The first super.show runs onCreate, which finds imageView, so it has to come before the
        // image is set.
        super.show();
        android.content.res.Resources resource = getContext().getResources();
        Bitmap bitmap = BitmapUtil.getImageFromAssetsFile(resource, "homebg/img_collage.jpg");
        imageView.setImageBitmap(bitmap);
    }

    @Override
    public void dismiss() {
        super.dismiss();
        // Frees the bitmap loaded in show. The next show loads a new one.
        BitmapUtil.RecycleImageView(imageView);
    }
}
