/*
 * Builds a bottom tool bar of editing buttons from a layout and turns each tap into a
 * BottomBarBtns value for one BottomBarListener. Every tap is ignored until a listener is set.
 * Button selection and a row of six indicator views are kept in step with the taps. On screens
 * wider than 390dp the bar is stretched to the screen width. On narrower screens it stays
 * scrollable and, on its first size change, scrolls forth and back once; setBgLock and the shadow
 * listener also swap button icons.
 */
package mobi.garleTia.SnapPhoto.widget;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;

import mobi.alriro.lib.sysutillib.ScreenInfoUtil;
import mobi.garleTia.SnapPhoto.R;

public class BottomBarView extends FrameLayout {

	private View adjustBtn, filterBtn, blurBtn, scaleBtn, fontBtn, stickerBtn, templateBtn, shadowBtn;
	private View img_1, img_2, img_3, img_4, img_5, img_6;
	private boolean isBgLock;
	/**
	 * Static, so the scroll hint in onSizeChanged runs at most once for all bars while the class
	 * stays loaded, not once per instance.
	 */
	private static boolean isScroll = true;
	private Handler handler = new android.os.Handler();

	private HorizontalScrollView bottomScroll;
	private BottomBarListener bottomBarListener;

	private ImageView blurImage;

	private View scaleImage;
	/**
	 * Shared by the blur button and by setBgLock, which detaches and reattaches it. hideAllButton
	 * has just cleared blurBtn, so the toggle always leaves it selected, and indicator 2 is shown.
	 */
	private View.OnClickListener bgListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (bottomBarListener != null) {
				hideAllButton();
				bottomBarListener.onClick(BottomBarBtns.BLUR);
				blurBtn.setSelected(!blurBtn.isSelected());
				showSelected(img_2);
			}
		}
	};

	/**
	 * Width in dp the full bar needs, and also the scroll distance of the hint. For example, a
	 * 360dp screen keeps the scroll view and a 411dp screen stretches the bar.
	 */
	private static final int barWidthDp = 390;

	private static boolean IsScale11 = true;
	private ImageView shadowImage;

	/**
	 * Static and public, so every bar and outside code share one shadow state; shadowListener
	 * flips it and setShadowImage sets it.
	 */
	public static boolean ShadowSelected = false;

	/**
	 * Each constant is a single shared instance, so an extra set through setExtra stays on that
	 * constant for every later reader until it is replaced.
	 */
	public enum BottomBarBtns {
		ADJUST, BLUR, FLITER, FONT, SCALE, TEMPLATE, STICKER, SHADOW;

		public void setExtra(Object extra) {
			this.extra = extra;
		}

		public Object getExtra() {
			return extra;
		}

		BottomBarBtns() {
			this.extra = null;
		}

		BottomBarBtns(Object extra) {
			this.extra = extra;
		}

		private Object extra;

	}

	public BottomBarView(Context context) {
		super(context);
		iniView();
	}

	private void iniView() {
		LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.view_bottom_bar, this, true);

		img_1 = findViewById(R.id.img_select_1);
		img_2 = findViewById(R.id.img_select_2);
		img_3 = findViewById(R.id.img_select_3);
		img_4 = findViewById(R.id.img_select_4);
		img_5 = findViewById(R.id.img_select_5);
		img_6 = findViewById(R.id.img_select_6);

		adjustBtn = findViewById(R.id.btn_adjust);
		adjustBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (bottomBarListener != null) {
					hideAllButton();
					bottomBarListener.onClick(BottomBarBtns.ADJUST);
					adjustBtn.setSelected(true);
					showSelected(img_3);
				}
			}
		});
		blurBtn = findViewById(R.id.btn_blur);
		blurBtn.setOnClickListener(bgListener);
		filterBtn = findViewById(R.id.btn_filter);
		filterBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (bottomBarListener != null) {
					hideAllButton();
					showSelected(img_4);
					bottomBarListener.onClick(BottomBarBtns.FLITER);
					filterBtn.setSelected(!filterBtn.isSelected());
				}
			}
		});

		// Sticker and font taps only notify the listener; they leave the current selection and
		// indicator as they are.
		stickerBtn = findViewById(R.id.btn_sticker);
		stickerBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (bottomBarListener != null) {
					bottomBarListener.onClick(BottomBarBtns.STICKER);
				}
			}
		});
		templateBtn = findViewById(R.id.btn_template);
		templateBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (bottomBarListener != null) {
					hideAllButton();
					showSelected(img_1);
					bottomBarListener.onClick(BottomBarBtns.TEMPLATE);
					templateBtn.setSelected(!templateBtn.isSelected());
				}
			}
		});
		// The template button starts as the selected tool before any tap.
		templateBtn.setSelected(true);
		fontBtn = findViewById(R.id.btn_font);
		fontBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (bottomBarListener != null) {
					bottomBarListener.onClick(BottomBarBtns.FONT);
				}
			}
		});

		shadowBtn = findViewById(R.id.btn_shadow);
		shadowBtn.setOnClickListener(shadowListener);

		blurImage = (ImageView) findViewById(R.id.btn_blur_img);

		shadowImage = (ImageView) findViewById(R.id.btn_shadow_img);

		// Wide screens show the whole bar; narrow screens scroll it
		if (ScreenInfoUtil.screenWidthDp(getContext()) > barWidthDp) {
			// Gives the root layout the screen width in pixels so the buttons spread over the wide
			// screen; bottomScroll stays null on this path, which turns off the scroll hint.
			FrameLayout.LayoutParams parms = new FrameLayout.LayoutParams(
					ScreenInfoUtil.screenWidth(getContext()),
					FrameLayout.LayoutParams.MATCH_PARENT
			);
			View view = findViewById(R.id.bottom_root_layout);
			view.setMinimumWidth(ScreenInfoUtil.screenWidth(getContext()));
			view.setLayoutParams(parms);
		} else {
			bottomScroll = (HorizontalScrollView) findViewById(R.id.bottom_bar_scroll);
		}
	}

	/**
	 * Clears five buttons only; the shadow and font buttons are not touched here.
	 */
	private void hideAllButton() {
		adjustBtn.setSelected(false);
		stickerBtn.setSelected(false);
		templateBtn.setSelected(false);
		filterBtn.setSelected(false);
		blurBtn.setSelected(false);
	}

	public void setBottomBarListener(BottomBarListener bottomBarListener) {
		this.bottomBarListener = bottomBarListener;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// isScroll is cleared before posting, so later size changes don't queue the hint again.
		// The back scroll at 2300 ms undoes the 390dp move started at 1000 ms, both converted to
		// pixels by dip2px.
		if (isScroll) {
			if (bottomScroll != null) {
				isScroll = false;
				// Scroll the bar forth and back once to hint that it is scrollable
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						bottomScroll.smoothScrollBy(ScreenInfoUtil.dip2px(getContext(), barWidthDp), 0);
					}
				}, 1000);
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						bottomScroll.smoothScrollBy(-ScreenInfoUtil.dip2px(getContext(), barWidthDp), 0);
					}
				}, 2300);
			}
		}
	}

	public boolean isBgLock() {
		return isBgLock;
	}

	public void setBgLock(boolean bgLock) {
		// Acts only on a change. Locking detaches bgListener, so blur taps do nothing, and shows
		// the disabled icon; unlocking reattaches the listener.
		if (isBgLock != bgLock) {
			isBgLock = bgLock;
			if (bgLock) {
				blurBtn.setOnClickListener(null);
				blurImage.setImageResource(R.mipmap.img_background_invalid);
			} else {
				blurBtn.setOnClickListener(bgListener);
				blurImage.setImageResource(R.mipmap.img_background);
			}
		}
	}

	private boolean isShadowLock;

	public void setShadowLock(boolean shadowLock) {
		if (isShadowLock != shadowLock) {
			isShadowLock = shadowLock;
			if (shadowLock) {
				if(ShadowSelected){

				}else {

				}
			} else {
				if (ShadowSelected) {

				} else {

				}
			}
		}
	}

	/**
	 * Sets the shadow icon and the shared ShadowSelected flag from outside, without notifying the
	 * listener.
	 */
	public void setShadowImage(boolean isSelect) {
		if (isSelect) {
			shadowImage.setImageResource(R.mipmap.img_shadow_invalid);
			ShadowSelected = true;
		} else {
			shadowImage.setImageResource(R.mipmap.img_shadow);
			ShadowSelected = false;
		}
	}

	/**
	 * Clears the other buttons, flips the shared flag and shows the matching icon before notifying
	 * the listener, so the listener can read the new ShadowSelected value.
	 */
	private View.OnClickListener shadowListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (bottomBarListener != null) {
				hideAllButton();
				ShadowSelected = !ShadowSelected;
				if (ShadowSelected) {
					shadowImage.setImageResource(R.mipmap.img_shadow_invalid);
				} else {
					shadowImage.setImageResource(R.mipmap.img_shadow);
				}
				bottomBarListener.onClick(BottomBarBtns.SHADOW);
			}
		}
	};

	/**
	 * Hides all six indicators, then shows the given one, so exactly one indicator is visible
	 * after each call.
	 */
	private void showSelected(View view){
		img_1.setVisibility(INVISIBLE);
		img_2.setVisibility(INVISIBLE);
		img_3.setVisibility(INVISIBLE);
		img_4.setVisibility(INVISIBLE);
		img_5.setVisibility(INVISIBLE);
		img_6.setVisibility(INVISIBLE);

		view.setVisibility(VISIBLE);
	}

	public interface BottomBarListener {
		void onClick(BottomBarBtns btns);
	}
}
