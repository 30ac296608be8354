/*
 * Two settings, hue and alpha, share one SeekBar. Pressing the hue or alpha button hides the
 * button row, shows the bar and loads it with that setting's last value. seekFlag then routes each
 * progress change into huePos or alphaPos and on to the listener's changeHue or changeAlpha. The
 * OK button only reports clickOk.
 */
package mobi.garleTia.SnapPhoto.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.SeekBar;

import mobi.garleTia.SnapPhoto.R;

public class LightToorBar extends FrameLayout {
    private View btnsLayout;
    private View sexiangBtn;
    private View minganBtn;
    private View okBtn;
    private SeekBar seekBar;
    /**
     * Last value for each mode. Hue opens at 0 and alpha at 100 the first time each mode is shown.
     */
    private float huePos = 0;
    private float alphaPos = 100;
    /**
     * true while the bar edits hue, false while it edits alpha.
     */
    private boolean seekFlag;
    private LightToorListener lightToorListener;

    public LightToorBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        iniView();
    }

    public void setSeekBarVisibility(int visibility){
        seekBar.setVisibility(visibility);
    }

    private void iniView() {
        LayoutInflater inflater = (LayoutInflater) this.getContext().getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.view_light_toor_bar, this, true);
        sexiangBtn = findViewById(R.id.btn_sexiang);
        minganBtn = findViewById(R.id.btn_mingan);
        okBtn = findViewById(R.id.light_toor_ok);
        seekBar = (SeekBar) findViewById(R.id.light_seek_bar);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress,
                                          boolean fromUser) {
                // Runs for user drags and also for setProgress calls that change the value, so
                // opening a mode can itself send a change.
                if (seekFlag) huePos = progress; else alphaPos = progress;
                if (lightToorListener != null) {
                    if (seekFlag) lightToorListener.changeHue(huePos); else lightToorListener.changeAlpha(alphaPos);
                }
            }
        });

        btnsLayout = findViewById(R.id.light_toor_btns);

        sexiangBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                seekFlag = true;
                btnsLayout.setVisibility(View.INVISIBLE);
                seekBar.setVisibility(View.VISIBLE);
                // If the stored value equals the bar's current progress, no change callback is
                // sent.
                seekBar.setProgress((int) huePos);
            }
        });

        minganBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // seekFlag must change before setProgress, because the progress callback that
                // follows writes to whichever field the flag picks. Example: with the bar at 30
                // editing hue, the alpha button sets progress 100, so alphaPos stays 100 and
                // changeAlpha(100) is sent.
                seekFlag = false;
                btnsLayout.setVisibility(View.INVISIBLE);
                seekBar.setVisibility(View.VISIBLE);
                seekBar.setProgress((int) alphaPos);
            }
        });

        okBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                if (lightToorListener != null) {
                    lightToorListener.clickOk();
                }
            }
        });
    }

    public LightToorListener getLightToorListener() {
        return lightToorListener;
    }

    public void setLightToorListener(LightToorListener lightToorListener) {
        this.lightToorListener = lightToorListener;
    }

    public interface LightToorListener {
        void changeHue(float hueValue);

        void changeAlpha(float alpha);

        void clickOk();
    }
}
