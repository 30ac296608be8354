/*
 * An overlay for entering a text tag, with a seek bar that sets the alpha of the black background
 * behind the text. showEditView focuses the field and asks for the soft keyboard. The done key and
 * the confirm image both call doneEditText, which hides the keyboard and reports to the listener.
 * Without a selected TextView, the result is reported as new text. With one, the text is written
 * into it, or the listener is told to remove it. onSizeChanged takes the first height as the
 * height with the keyboard closed. When the view later returns to that height, it treats the
 * keyboard as closed and reports changeText.
 */
package mobi.garleTia.SnapPhoto.widget;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import mobi.alriro.lib.instatextview.utils.SelectorImageView;
import mobi.garleTia.SnapPhoto.R;

public class SnapEditView extends FrameLayout {

    public interface SnapEditListener {
        void doneEdit(CharSequence text, int alpha);

        void changeText(int alpha);

        void remove();
    }

    private EditText editText;
    private SelectorImageView finishImage;
    private SnapEditListener listener;
    private InputMethodManager imm;
    private int topViewHeight = 0;
    private View editLayout;
    private TextView selectText;
    private Handler handler = new Handler();
    private SeekBar seekBar;
    /**
     * Used as the alpha channel of the background, where Color.argb expects 0 to 255. The default
     * 170 gives about two-thirds opaque black (170/255 ≈ 0.67).
     */
    private int textAlpha = 170;
    /**
     * Stays false through the first active-keyboard size pass, so that pass can never report
     * changeText.
     */
    private boolean onCreateFlag = false;

    public SnapEditView(Context context) {
        super(context);
        iniView();
    }

    private void iniView() {
        ((LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.view_snap_edit, this, true);
        editText = (EditText) findViewById(R.id.edit_tag_text);
        // Returns true for every action, so all editor actions are consumed. Only DONE finishes
        // the edit.
        editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    doneEditText();
                }
                return true;
            }
        });

        seekBar = (SeekBar) findViewById(R.id.snap_seekbar);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Keeps textAlpha in step with the slider, so doneEditText reports the value last
                // shown. For example, progress 85 gives argb(85,0,0,0), which is one-third opaque.
                textAlpha = progress;
                editText.setBackgroundColor(Color.argb(textAlpha, 0, 0, 0));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        finishImage = (SelectorImageView) findViewById(R.id.snap_edit_ok);
        finishImage.setImgPath("text/text_ui/img_confirm.png");
        finishImage.setImgPressedPath("text/text_ui/img_confirm.png");
        finishImage.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                doneEditText();
            }
        });


        editLayout = findViewById(R.id.edit_tag_layout);
        imm = (InputMethodManager) editText.getContext().getSystemService(
                Context.INPUT_METHOD_SERVICE);
    }

    /**
     * Focus and the background come first. The keyboard is requested 60 ms later on the main
     * handler.
     */
    public void showEditView() {
        editText.setFocusable(true);
        editText.setFocusableInTouchMode(true);
        editText.requestFocus();

        editText.setBackgroundColor(Color.argb(textAlpha, 0, 0, 0));
        seekBar.setProgress(textAlpha);

        // Paired with releaseImage at the end of doneEditText.
        finishImage.loadImage();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                imm.showSoftInput(editText, 0);
            }
        }, 60);
    }

    private void doneEditText() {

        imm.hideSoftInputFromWindow(editText.getApplicationWindowToken(), 0);

        if (listener != null) {
            // New text: a non-empty entry goes to doneEdit, and an empty entry only reports the
            // alpha through changeText.
            if (selectText == null) {
                if (editText.getText().length() > 0) {
                    listener.doneEdit(editText.getText(), textAlpha);
                } else {
                    listener.changeText(textAlpha);
                }
            } else {
                // Editing an existing TextView: the text is copied into it. Clearing the field
                // asks the listener to remove it instead.
                if (editText.getText().length() > 0) {
                    selectText.setText(editText.getText());
                    listener.changeText(textAlpha);
                } else {
                    listener.remove();
                }
            }
        }
        finishImage.releaseImage();
    }

    @Override
    protected void onSizeChanged(final int w, final int h, int oldw, int oldh) {
        if (topViewHeight == 0) {
            topViewHeight = h;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (imm != null && imm.isActive()) {
                    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(w, h);
                    editLayout.setLayoutParams(params);

                    // Back at the initial height means the soft keyboard was closed
                    int heightDiff = topViewHeight - h;
                    if (onCreateFlag && getVisibility() == VISIBLE && heightDiff == 0 && listener != null) {
                        listener.changeText(textAlpha);
                    }
                    if (!onCreateFlag) {
                        onCreateFlag = true;
                    }
                }
            }
        });
    }

    public void setListener(SnapEditListener listener) {
        this.listener = listener;
    }

    /**
     * selectText must not be null. Its tag supplies the starting alpha.
     */
    public void setSelectText(TextView selectText) {
        this.selectText = selectText;
        editText.setText(selectText.getText());

        textAlpha = getSelectSnapAlpha();
        seekBar.setProgress(textAlpha);
    }

    public int getSelectSnapAlpha() {
        int alpha = 170;
        if (selectText != null) {
            // The tag must hold an Integer. A null tag would throw while unboxing, and a tag of
            // any other type would throw ClassCastException.
            alpha = (int) selectText.getTag();
        }
        return alpha;
    }
}
