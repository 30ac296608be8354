/*
 * Builds a text overlay. createEditBar returns a bar that the caller places, and its buttons call
 * addText to put a new TextView in the middle of this layout. Every text view is moved by the
 * shared drag handler. The typeface list is static and shared by all instances, so it must be set
 * through setTfList before any edit bar is built.
 */
package mobi.alriro.lib.instatextview.textview;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

import mobi.alriro.lib.sysutillib.ScreenInfoUtil;

/**
 * A text layer: texts typed in an edit bar, each in a typeface picked from the list the
 * application loads at start, laid in the middle of this view and moved by dragging. Touches
 * beside the texts go to the views below.
 */
public class InstaTextView extends FrameLayout {
    private static List<Typeface> tfList;

    /**
     * The last raw touch position, shared by all text views; each move adds the change since the
     * previous event.
     */
    private float lastX, lastY;

    public InstaTextView(Context context) {
        super(context);
    }

    public InstaTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public static void setTfList(List<Typeface> list) {
        tfList = list;
    }

    public static List<Typeface> getTfList() {
        return tfList;
    }

    /**
     * A field to type the text in and one "Aa" button per typeface; a button adds the typed text
     * in its typeface and empties the field.
     */
    public View createEditBar() {
        LinearLayout bar = new LinearLayout(getContext());
        final EditText edit = new EditText(getContext());
        edit.setHint("Text");
        // Zero width with weight 1 lets the field take whatever space the fixed-width buttons
        // leave.
        bar.addView(edit, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        for (final Typeface tf : tfList) {
            TextView button = new TextView(getContext());
            button.setText("Aa");
            button.setTypeface(tf);
            button.setTextSize(20);
            button.setTextColor(Color.rgb(34, 34, 34));
            button.setGravity(Gravity.CENTER);
            button.setOnClickListener(v -> {
                // An empty field makes the button do nothing, so no empty text views are added.
                if (edit.length() > 0) {
                    addText(edit.getText().toString(), tf);
                    edit.setText("");
                }
            });
            bar.addView(button, new LinearLayout.LayoutParams(ScreenInfoUtil.dip2px(getContext(), 48), LayoutParams.MATCH_PARENT));
        }
        return bar;
    }

    /**
     * Lays text in white with a dark shadow, in typeface tf, in the middle.
     */
    public void addText(String text, Typeface tf) {
        TextView view = new TextView(getContext());
        view.setText(text);
        view.setTypeface(tf);
        view.setTextSize(30);
        view.setTextColor(Color.WHITE);
        view.setShadowLayer(3, 1, 1, Color.BLACK);
        view.setOnTouchListener(this::drag);
        // Each new text is centred and added last, so it lies on top of earlier texts until it is
        // moved.
        addView(view, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }

    private boolean drag(View view, MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_MOVE) {
            // Raw screen coordinates are used because the view's own coordinates shift as it is
            // translated.
            view.setTranslationX(view.getTranslationX() + event.getRawX() - lastX);
            view.setTranslationY(view.getTranslationY() + event.getRawY() - lastY);
        }
        // Saved on every event, so the first move after a down measures from where the finger went
        // down.
        lastX = event.getRawX();
        lastY = event.getRawY();
        // Returning true keeps the rest of the gesture on this text view.
        return true;
    }
}
