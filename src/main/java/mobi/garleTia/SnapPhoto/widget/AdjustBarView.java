/*
 * Wraps an inflated adjustment bar with two seek bars and a padding-mode toggle, and turns their
 * raw events into calls on one AdjustBarInProgressListener. The inner seek bar feeds
 * onProgressChanged, the round seek bar feeds onRoundChanged, and the toggle feeds
 * onMarginModeChanged. With no listener registered, slider moves are dropped and the toggle's
 * state does not change. The progress setters let the owner restore slider positions, and those
 * changes also reach the listener because SeekBar reports changes made from code.
 */
package mobi.garleTia.SnapPhoto.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.SeekBar;

import mobi.garleTia.SnapPhoto.R;

public class AdjustBarView extends FrameLayout {
    private SeekBar seekBar_in;
    private SeekBar seekRoundBar;
    private View paddingModelBtn;
    private AdjustBarInProgressListener adjustBarProgressListener;
    private OnClickListener listener;
    /**
     * Callback set for this bar; one instance at a time, replaced by setAdjustBarProgressListener.
     */
    public interface AdjustBarInProgressListener{
        void onProgressChanged(int inProgress);
        void onRoundChanged(int roundProgress);
        void onMarginModeChanged(boolean select);

    }

    public AdjustBarView(Context context) {
        super(context);
        iniView();
    }

    /**
     * 初始化 view
     */
    private void iniView(){
        LayoutInflater inflater = (LayoutInflater) getContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        inflater.inflate(R.layout.view_adjust_bar, this, true);
        paddingModelBtn = findViewById(R.id.btn_padding_model);
        paddingModelBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button's selected flag is read before it changes and reported as is, then
                // setSelectPaddingModel stores its inverse, so each click flips the flag. Example:
                // flag false, the listener gets false, and the call with false sets the flag to
                // true; the next click reports true and clears it.
                if(adjustBarProgressListener != null){
                        if(paddingModelBtn.isSelected()){
                            adjustBarProgressListener.onMarginModeChanged(true);
                            setSelectPaddingModel(true);
                        }else{
                            adjustBarProgressListener.onMarginModeChanged(false);
                            setSelectPaddingModel(false);
                        }

                }
            }
        });

        seekBar_in = (SeekBar) findViewById(R.id.adjust_seek_bar_in);
        seekBar_in.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if(adjustBarProgressListener != null){
                    adjustBarProgressListener.onProgressChanged(progress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        seekRoundBar = (SeekBar) findViewById(R.id.adjust_seek_bar_round);
        seekRoundBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if(adjustBarProgressListener != null){
                    adjustBarProgressListener.onRoundChanged(progress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
    }

    /**
     * Stores the inverse of select, so after setSelectPaddingModel(true) the button is unselected
     * and the next click reports false to the listener.
     */
    public void setSelectPaddingModel(boolean select){
        paddingModelBtn.setSelected(!select);
    }

    public void setAdjustBarProgressListener(AdjustBarInProgressListener adjustBarProgressListener) {
        this.adjustBarProgressListener = adjustBarProgressListener;
    }

    public void setSwitchOnClcikListener(OnClickListener listener){
        this.listener = listener;
    }

    private void showSelected(View v){

    }

    public void setSeekBarInProgress(int pro) {
        if (seekBar_in != null) {
            seekBar_in.setProgress(pro);
        }
    }

    public void setSeekRoundBarProgress(int pro) {
        if (seekRoundBar != null) {
            seekRoundBar.setProgress(pro);
        }
    }
}
