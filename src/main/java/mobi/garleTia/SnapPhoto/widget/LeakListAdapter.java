/*
 * Feeds light-leak icons from its own LightLeakManager to a list and marks the row at selectpos.
 * Rows reuse a Holder kept in the view's tag, and each holder is also kept in holders so its
 * bitmap can be recycled later. A reused row recycles the bitmap it showed before it gets the new
 * icon. setSelectpos recycles the bitmaps of all rows and then redraws them, so every row fetches
 * its icon again.
 */
package mobi.garleTia.SnapPhoto.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

import mobi.alriro.lib.sysutillib.ScreenInfoUtil;
import mobi.garleTia.SnapPhoto.R;
import mobi.garleTia.SnapPhoto.activity.SysConfig;
import mobi.garleTia.SnapPhoto.resource.manager.LightLeakManager;

public class LeakListAdapter extends BaseAdapter {

	private Context context;
	private int selectpos = 0;

	private LightLeakManager lManager;
	private List<Holder> holders;

	public LeakListAdapter(Context context) {
		this.context = context;
		lManager = new LightLeakManager(context);
		holders = new ArrayList<Holder>();
	}

	@Override
	public int getCount() {
		return lManager.getCount();
	}

	@Override
	public Object getItem(int position) {
		// There is no item object, so callers fetch resources through getbManager().
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder;

		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = (FrameLayout) inflater.inflate(
					R.layout.view_list_item, null);

			holder = new Holder();
			holder.imageView = (ImageView) convertView
					.findViewById(R.id.list_item_image);
			holder.selectView = (ImageView) convertView
					.findViewById(R.id.list_item_select_img);
			convertView.setTag(holder);
			holders.add(holder);

			if(SysConfig.isMinScreen())
			{
				FrameLayout.LayoutParams lp1 = (FrameLayout.LayoutParams) holder.imageView
						.getLayoutParams();
				// On small screens the image is 50dp square.
				lp1.height = ScreenInfoUtil.dip2px(context, 50);
				lp1.width = ScreenInfoUtil.dip2px(context, 50);
				holder.imageView.setLayoutParams(lp1);
			}

		}

		else {
			holder = (Holder) convertView.getTag();
			// Recycles the bitmap the reused row still shows, before the new icon replaces it.
			holder.dispose();
			// dispose clears the list, so a holder seen again after that is added back once.
			if (!holders.contains(holder)) holders.add(holder);
		}

		if (lManager != null) {

			holder.imageView.setImageBitmap(lManager.getRes(position)
					.getIconBitmap());
		}

		if (position == selectpos) {
			holder.selectView.setVisibility(View.VISIBLE);
		} else {
			holder.selectView.setVisibility(View.INVISIBLE);
		}

		return convertView;
	}

	public void dispose() {
		for (Holder holder : holders) {
			holder.dispose();
		}
		holders.clear();
	}

	private static class Holder {
		public ImageView imageView;
		public ImageView selectView;

		public void dispose() {
			recycleImageView(imageView);
		}

		@SuppressWarnings("deprecation")
		private void recycleImageView(ImageView iamgeView) {
			if (iamgeView != null) {
				Drawable drawable = iamgeView.getDrawable();
				iamgeView.setImageBitmap(null);
				if (drawable != null) {
					BitmapDrawable db = (BitmapDrawable) drawable;

					db.setCallback(null);
					Bitmap bitmapLogo = db.getBitmap();
					if (bitmapLogo != null && !bitmapLogo.isRecycled()) {
						bitmapLogo.recycle();
					}

				}
			}
		}
	}

	public LightLeakManager getbManager() {
		return lManager;
	}

	public void setbManager(LightLeakManager bManager) {
		lManager = bManager;
	}

	public int getSelectpos() {
		return selectpos;
	}

	/**
	 * Recycles all row bitmaps before the refresh, so each visible row reloads its icon when it is
	 * rebound.
	 */
	public void setSelectpos(int selectpos) {
		this.selectpos = selectpos;
		dispose();
		notifyDataSetChanged();
	}

}
