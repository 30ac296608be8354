/*
 * Shows one cell per resource of the FilterArtManager singleton, loads each icon asynchronously,
 * and draws the mark on the row at selectPos. A tap first tells itemClickListener, then moves
 * selectPos and redraws the old and new rows. dispose clears every icon view this adapter created
 * before it disposes the manager.
 */
package mobi.garleTia.SnapPhoto.widget.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import mobi.alriro.instafilter.resource.GPUFilterRes;
import mobi.alriro.lib.sysutillib.ScreenInfoUtil;
import mobi.garleTia.SnapPhoto.R;
import mobi.garleTia.SnapPhoto.resource.manager.FilterArtManager;

/**
 * The collage's filter list: a RecyclerView adapter over the FilterArtManager resources, each with
 * its filtered icon, label and, for the picked one, a mark. Its pick is its own, apart from the
 * square editor's list.
 */
public class FilterListAdapter2 extends RecyclerView.Adapter<FilterListAdapter2.Holder> {

    private final Context context;
    private final FilterArtManager manager;
    /**
     * Every holder ever created, so dispose can clear icons from views not currently bound.
     */
    private final List<Holder> holders = new ArrayList<>();
    /**
     * The first resource is marked until the user taps another.
     */
    private int selectPos = 0;
    private AdapterView.OnItemClickListener itemClickListener;

    public FilterListAdapter2(Context context) {
        this.context = context;
        manager = FilterArtManager.getSingletManager(context);
    }

    public void setItemClickListener(AdapterView.OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.view_filter_item, parent, false);
        // Each cell is 80dp wide and as tall as the list.
        view.setLayoutParams(new RecyclerView.LayoutParams(ScreenInfoUtil.dip2px(context, 80), RecyclerView.LayoutParams.MATCH_PARENT));
        Holder holder = new Holder(view);
        holders.add(holder);
        return holder;
    }

    @Override
    public void onBindViewHolder(final Holder holder, final int position) {
        GPUFilterRes res = (GPUFilterRes) manager.getRes(position);
        res.getAsyncIconBitmap(icon -> {
            // The icon arrives later; a missing or recycled one leaves the image view as it was.
            if (icon != null && !icon.isRecycled()) {
                holder.icon.setImageBitmap(icon);
            }
        });
        holder.name.setText(res.getShowText());
        holder.name.setVisibility(res.getIsShowText() ? View.VISIBLE : View.INVISIBLE);
        holder.selected.setVisibility(position == selectPos ? View.VISIBLE : View.INVISIBLE);
        holder.itemView.setOnClickListener(v -> {
            if (itemClickListener != null) {
                // The listener gets no parent, and the position serves as both position and id.
                itemClickListener.onItemClick(null, v, position, position);
            }
            // Both rows are redrawn so the mark moves; tapping the marked row redraws just that
            // one.
            int last = selectPos;
            selectPos = position;
            notifyItemChanged(last);
            notifyItemChanged(position);
        });
    }

    @Override
    public int getItemCount() {
        return manager.getCount();
    }

    /**
     * Lets go of the icons and disposes the manager's resources (their icons and source).
     */
    public void dispose() {
        // Views are emptied first, so none still shows an icon that manager.dispose lets go.
        for (Holder holder : holders) {
            holder.icon.setImageDrawable(null);
        }
        manager.dispose();
    }

    static class Holder extends RecyclerView.ViewHolder {
        final ImageView icon;
        final TextView name;
        final View selected;

        Holder(View view) {
            super(view);
            icon = (ImageView) view.findViewById(R.id.list_item_image);
            name = (TextView) view.findViewById(R.id.filter_item_name_text);
            selected = view.findViewById(R.id.list_item_select_img);
        }
    }
}
