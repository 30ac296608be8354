/*
 * Provides a full-screen panel for writing a watermark text, choosing white or black color and
 * transparency, and picking from recent or suggested texts. On creation it reads the activity's
 * SizeView and that view's current sticker. With no sticker it prefills the newest cached text and
 * later adds a new sticker; otherwise it loads and edits the existing one. doneEditText writes the
 * text and ARGB back, caches new text and removes the panel from the activity's root layout.
 * btnKey's selected state tracks whether the keyboard or the list is showing, and onSizeChanged
 * follows the keyboard through height changes.
 */
package mobi.garleTia.SnapPhoto.watermark;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import java.util.List;

import mobi.alriro.lib.sysutillib.ScreenInfoUtil;
import mobi.garleTia.SnapPhoto.R;
import mobi.garleTia.SnapPhoto.activity.TemplateSquareActivity;
import mobi.garleTia.SnapPhoto.application.QuickSquareNewApplication;
import mobi.garleTia.SnapPhoto.view.SizeView;

public class EditWatermarkView extends FrameLayout implements AdapterView.OnItemClickListener {

    private TemplateSquareActivity activity;
    private WatermarkSticker sticker;
    private SizeView sizeView;
    private EditText editText;

    private View btnKey;

    private ListView listView;
    private WatermarkListAdapter adapter;

    private Handler handler = new Handler();

    private SeekBar seekBar;
    private InputMethodManager imm;

    /**
     * True when no sticker existed at open, so doneEditText creates one instead of updating.
     */
    private boolean addFlag;

    public SizeView getSizeView() {
        return sizeView;
    }

    public void setSizeView(SizeView sizeView) {
        this.sizeView = sizeView;
    }

    /**
     * Color parts applied to the text and stored on the sticker; the buttons set the RGB and the
     * seek bar sets alpha.
     */
    private int alpha = 255, red = 255, green = 255, blue = 255;

    /**
     * False only until the first onSizeChanged, so the initial sizing is not read as a keyboard
     * change.
     */
    private boolean iniFlag;

    public EditWatermarkView(Context context, TemplateSquareActivity activity) {
        super(context);

        this.activity = activity;

        iniView();
    }

    private void iniView() {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.view_edit_watermark, this, true);

        editText = (EditText) findViewById(R.id.edit_text);
        editText.setTypeface(QuickSquareNewApplication.WatermarkFont);
        editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Every action returns true and is consumed, but only the done action closes the
                // editor.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    doneEditText();
                }

                return true;
            }
        });

        Log.d("MyTest", WatermarkCache.getList().toString());

        editText.setTypeface(QuickSquareNewApplication.WatermarkFont);

        // Both come from the activity, so the activity's SizeView must exist before this view is
        // built.
        sizeView = activity.getSizeView();
        sticker = sizeView.getWatermarkSticker();

        imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);

        View v = findViewById(R.id.white_btn);
        v.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (editText != null) {
                    red = 255;
                    green = 255;
                    blue = 255;
                    editText.setTextColor(Color.argb(alpha, red, green, blue));
                }
            }
        });
        v = findViewById(R.id.black_btn);
        v.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (editText != null) {
                    red = 0;
                    green = 0;
                    blue = 0;
                    editText.setTextColor(Color.argb(alpha, red, green, blue));
                }
            }
        });
        v = findViewById(R.id.ok_btn);
        v.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                doneEditText();
            }
        });

        seekBar = (SeekBar) findViewById(R.id.watermark_seekbar);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onProgressChanged(SeekBar seekBar, final int progress, boolean fromUser) {
                if (editText != null) {
                    new Handler().post(new Runnable() {
                        @Override
                        public void run() {
                            // The bar runs opposite to opacity: progress 55 gives alpha 200, and
                            // progress 0 keeps the text fully opaque.
                            alpha = 255 - progress;
                            editText.setTextColor(Color.argb(alpha, red, green, blue));
                        }
                    });
                }
            }
        });

        btnKey = findViewById(R.id.key_btn);
        btnKey.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Selected means the keyboard is up, so a tap switches to the list; otherwise it
                // switches to the keyboard.
                if (btnKey.isSelected()) {
                    showList();
                } else {
                    showKey();
                }
            }
        });

        //watermark list
        listView = (ListView) findViewById(R.id.list_view);
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) listView.getLayoutParams();
        // The list starts at a third of the screen height.
        lp.height = ScreenInfoUtil.screenHeight(getContext()) / 3;

        adapter = new WatermarkListAdapter(getContext());
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);

        // Without a sticker the text is prefilled in white with the newest cached entry, if there
        // is one. With a sticker, its text, color and alpha are loaded and the caret is put at the
        // end.
        if (sticker == null) {
            List<String> strings = WatermarkCache.getList();
            if (strings.size() > 0) editText.setText(strings.get(0));
            editText.setTextColor(Color.WHITE);
            addFlag = true;
        } else {
            editText.setText(sticker.getText());
            editText.setTextColor(sticker.getTextColor());

            red = sticker.getR();
            green = sticker.getG();
            blue = sticker.getB();
            alpha = sticker.getA();
            // Uses the same inverse mapping as the listener, so alpha 200 puts the bar at 55.
            seekBar.setProgress(255 - sticker.getA());

            editText.setSelection(sticker.getText().length());
        }

        editText.addTextChangedListener(new TextWatcher() {
            // Lets the length warning show at most once per open editor.
            private boolean toastFlag = true;

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                if (toastFlag) {
                    // Checked before the change, so the warning fires when the text already has 15
                    // characters and another edit begins.
                    if (s.length() == 15) {
                        new Handler().post(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(getContext(), "Please try less words", Toast.LENGTH_SHORT).show();
                            }
                        });

                        toastFlag = false;
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

    }

    /**
     * Also reached from the ok button and from the keyboard's done action.
     */
    public void doneEditText() {
        if (addFlag) {
            WatermarkSticker sticker = new WatermarkSticker(ScreenInfoUtil.screenWidth(getContext()));
            sticker.setText(editText.getText().toString());
            sticker.setARGB(alpha, red, green, blue);
            sizeView.addWatermarkSticker(sticker);
        } else {
            this.sticker.setText(editText.getText().toString());
            this.sticker.setARGB(alpha, red, green, blue);

            sizeView.updateWatermarkSticker();
        }

        String text = editText.getText().toString();

        List<WatermarkListAdapter.WatermarkDrawer> drawers = adapter.getDatas();
        // Text already shown in the list, whether a recent entry or a suggestion, is not cached
        // again. This keeps WatermarkCache, which does no duplicate check, from filling with
        // repeats.
        boolean cacheflag = true;
        for (WatermarkListAdapter.WatermarkDrawer drawer : drawers) {
            if (text.equals(drawer.content)) {
                cacheflag = false;
                break;
            }
        }

        if (cacheflag && text != null && text != "" && text.length() > 0) {
            WatermarkCache.put(text);
        }

        FrameLayout rootLayout = activity.getRootLayout();

        rootLayout.removeView(this);

        // toggleSoftInput flips the keyboard, so it is only called when btnKey says the keyboard
        // is up.
        if (btnKey.isSelected()) {
            imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
        }

        // The surface view is shown again when the editor closes; onSizeChanged does the same when
        // it closes the editor.
        sizeView.getSurfaceView().setVisibility(VISIBLE);
    }

    private void showKey() {
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) listView.getLayoutParams();
        lp.height = 0;

        editText.setFocusable(true);
        editText.setFocusableInTouchMode(true);
        editText.requestFocus();

        // Toggling instead of showing outright relies on btnKey's state matching the keyboard's.
        imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);

        btnKey.setSelected(true);
    }

    private void showList() {
        imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);

        btnKey.setSelected(false);

        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) listView.getLayoutParams();
        // Restores the one-third height that showKey set to 0.
        lp.height = ScreenInfoUtil.screenHeight(getContext()) / 3;

        listView.invalidate();
    }

    /**
     * Consumes every touch so nothing behind the panel reacts while it is open.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {

        return true;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        if (iniFlag) {
            // Heights above 80% of the screen are taken to mean the keyboard is hidden. If btnKey
            // still says it is up, the keyboard was dismissed some other way and the editor closes
            // without saving. A smaller height while the list shows means the keyboard came up, so
            // the list collapses and btnKey is marked selected.
            if (h > ScreenInfoUtil.screenHeight(getContext()) * 0.8) {
                if (btnKey.isSelected()) {
                    new Handler().post(new Runnable() {
                        @Override
                        public void run() {
                            FrameLayout rootLayout = activity.getRootLayout();
                            rootLayout.removeView(EditWatermarkView.this);
                            sizeView.getSurfaceView().setVisibility(VISIBLE);
                        }
                    });
                }
            } else if (!btnKey.isSelected()) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) listView.getLayoutParams();
                        lp.height = 0;
                        listView.setLayoutParams(lp);
                        listView.invalidate();

                        btnKey.setSelected(true);
                    }
                });

            }

        }

        iniFlag = true;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The position indexes getDatas directly, since getItem returns null.
        WatermarkListAdapter.WatermarkDrawer drawer = adapter.getDatas().get(position);
        if (drawer != null) {
            if (editText != null) {
                editText.setText(drawer.content);
                editText.setSelection(drawer.content.length());
            }
        }
    }
}
