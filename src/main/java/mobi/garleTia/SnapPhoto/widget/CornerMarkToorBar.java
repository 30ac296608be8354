/*
 * Provides the corner-mark tool bar: back and OK buttons plus five color swatches, each forwarded
 * to one CornerMarkToorListener. iniButton keeps the swatches to a single selected view. lastColor
 * and lastCornerMarkRes are only stored here for the caller. setLastSelectColor restores the
 * swatch selection from lastColor.
 */
package mobi.garleTia.SnapPhoto.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import mobi.garleTia.SnapPhoto.R;
import mobi.garleTia.SnapPhoto.resource.res.CornerMarkRes;

public class CornerMarkToorBar extends FrameLayout{

	private CornerMarkToorListener listener;
	
	private View color1;
	private View color2;
	private View color3;
	private View color4;
	private View color5;

	/**
	 * Set only through setLastColor; swatch taps don't update it.
	 */
	private int lastColor;
	private CornerMarkRes lastCornerMarkRes = null;
	
	public CornerMarkToorBar(Context context) {
		super(context);
		iniView();
	}
	public CornerMarkToorBar(Context context, AttributeSet attrs) {
		super(context, attrs, 0);
		iniView();
	}
	
	private void iniView(){
		LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.view_corner_mark_toor_bar, this, true);
		
		// Back and OK only forward to the listener and change no state in the bar.
		findViewById(R.id.corner_mark_break).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(listener != null){
					listener.onReturn();
				}
			}
		});
		findViewById(R.id.corner_mark_ok).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(listener != null){
					listener.onOK();
				}
			}
		});
		
		color1 = findViewById(R.id.corner_mark_color_1);
		// Each swatch sends its color value, read from resources, to the listener, then clears all
		// swatches and selects itself. Unlike the listener call, this selection update runs even
		// when no listener is set.
		findViewById(R.id.corner_mark_color_1).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(listener != null){
					listener.selectColor(getResources().getColor(R.color.corner_mark_color_1));
				}
				iniButton();
				color1.setSelected(true);
			}
		});
		
		color2 = findViewById(R.id.corner_mark_color_2);
		color2.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(listener != null){
					listener.selectColor(getResources().getColor(R.color.corner_mark_color_2));
				}
				iniButton();
				color2.setSelected(true);
			}
		});
		
		color3 = findViewById(R.id.corner_mark_color_3);
		color3.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(listener != null){
					listener.selectColor(getResources().getColor(R.color.corner_mark_color_3));
				}
				iniButton();
				color3.setSelected(true);
			}
		});
		
		color4 = findViewById(R.id.corner_mark_color_4);
		color4.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(listener != null){
					listener.selectColor(getResources().getColor(R.color.corner_mark_color_4));
				}
				iniButton();
				color4.setSelected(true);
			}
		});
		
		color5 = findViewById(R.id.corner_mark_color_5);
		color5.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(listener != null){
					listener.selectColor(getResources().getColor(R.color.corner_mark_color_5));
				}
				iniButton();
				color5.setSelected(true);
			}
		});
		
		
		// The first swatch starts selected, before any color is known.
		color1.setSelected(true);
	}
	
	/**
	 * Deselects all five swatches; every caller then selects exactly one.
	 */
	private void iniButton() {
		color1.setSelected(false);
		color2.setSelected(false);
		color3.setSelected(false);
		color4.setSelected(false);
		color5.setSelected(false);
	}
	
	public void setLastSelectColor() {
		iniButton();
		
		// p defaults to 0, so a lastColor that matches no swatch color selects the first swatch.
		// For example, lastColor equal to corner_mark_color_3 gives p = 2 and selects color3.
		int p = 0;
		if(lastColor == getResources().getColor(R.color.corner_mark_color_1)) {
			p = 0;
		} else if(lastColor == getResources().getColor(R.color.corner_mark_color_2)) {
			p = 1;
		} else if(lastColor == getResources().getColor(R.color.corner_mark_color_3)) {
			p = 2;
		} else if(lastColor == getResources().getColor(R.color.corner_mark_color_4)) {
			p = 3;
		} else if(lastColor == getResources().getColor(R.color.corner_mark_color_5)) {
			p = 4;
		}
		switch(p) {
			case 0:
				color1.setSelected(true);
				break;
			case 1:
				color2.setSelected(true);
				break;
			case 2:
				color3.setSelected(true);
				break;
			case 3:
				color4.setSelected(true);
				break;
			case 4:
				color5.setSelected(true);
				break;
		}
	}
	
	public interface CornerMarkToorListener{
		public void onReturn();
		public void onOK();
		public void selectColor(int color);
	}

	public CornerMarkToorListener getListener() {
		return listener;
	}

	public void setListener(CornerMarkToorListener listener) {
		this.listener = listener;
	}

	public int getLastColor() {
		return lastColor;
	}

	public void setLastColor(int lastColor) {
		this.lastColor = lastColor;
	}

	public CornerMarkRes getLastCornerMarkRes() {
		return lastCornerMarkRes;
	}

	/**
	 * Held only for the caller; nothing in the bar reads it.
	 */
	public void setLastCornerMarkRes(CornerMarkRes cornerMarkRes) {
		lastCornerMarkRes = cornerMarkRes;
	}
	
}
