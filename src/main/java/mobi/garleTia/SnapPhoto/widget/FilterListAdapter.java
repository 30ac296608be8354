/*
 * Binds the filters of the FilterArtManager singleton to RecyclerView rows. Each row shows an icon
 * loaded asynchronously, an optional caption and a selection marker. The selected position is kept
 * in a static field, so every instance shares it, and it lasts until IniFilterSelectPos resets it
 * to 0. A row tap reports the position to an AdapterView.OnItemClickListener and then moves the
 * marker by rebinding the old and new rows. Every holder ever created is kept, so dispose can
 * recycle their icons before it disposes the shared manager.
 */
package mobi.garleTia.SnapPhoto.widget;

import android.content.Context;
import android.graphics.Bitmap;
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
import mobi.alriro.lib.resource.WBAsyncPostIconListener;
import mobi.alriro.lib.sysutillib.ScreenInfoUtil;
import mobi.garleTia.SnapPhoto.R;
import mobi.garleTia.SnapPhoto.resource.manager.FilterArtManager;
import mobi.garleTia.SnapPhoto.utils.FOBitmapUtil;

public class FilterListAdapter  extends RecyclerView.Adapter<FilterListAdapter.FilterHolder> {

    private Context mContext;
    private FilterArtManager manager;
    private List<FilterHolder> holders;
    /**
     * Static, so it is shared by all instances and kept between screens.
     */
    private static int selectpos = 0;
    private AdapterView.OnItemClickListener itemClickListener;

    public FilterListAdapter(Context context) {
        mContext = context;
        manager=FilterArtManager.getSingletManager(context);
        holders = new ArrayList<>();
    }

    @Override
    public FilterHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View convertView = inflater.inflate(R.layout.view_filter_item, null);
        // 80dp wide and MATCH_PARENT high, so the row takes the strip's full height.
        convertView.setLayoutParams(new RecyclerView.LayoutParams(ScreenInfoUtil.dip2px(mContext, 80), RecyclerView.LayoutParams.MATCH_PARENT));
        FilterHolder holder = new FilterHolder(convertView);
        // Kept so dispose can reach every row. The list only grows.
        holders.add(holder);

        return holder;
    }

    @Override
    public void onBindViewHolder(final FilterHolder holder, final int position) {
        final GPUFilterRes res = (GPUFilterRes) manager.getRes(position);
        holder.icon.setTag(res);
        res.getAsyncIconBitmap(new WBAsyncPostIconListener() {

            @Override
            public void postIcon(Bitmap icon) {
                // Drawing a recycled bitmap throws, so a null or recycled icon leaves the previous
                // image in place, and so does an icon that comes after the row was bound again.
                if (icon == null || icon.isRecycled() || holder.icon.getTag() != res)
                    return;
                holder.icon.setImageBitmap(icon);
            }
        });

        if(res.getIsShowText()) {
            holder.name.setText(res.getShowText());
            holder.name.setVisibility(View.VISIBLE);
        }else{
            holder.name.setVisibility(View.INVISIBLE);
    }

        if (position == selectpos) {
            holder.selected.setVisibility(View.VISIBLE);
        } else {
            holder.selected.setVisibility(View.INVISIBLE);
        }

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The selection moves only when a listener is set. position is the value captured
                // when this row was bound.
                if (itemClickListener != null){
                    itemClickListener.onItemClick(null, null, position, 0);
                    selectFilter(position);
                }
            }
        });

    }

    /**
     * Rebinds both rows so the marker appears on pos and leaves lastPos. Example: moving from 2 to
     * 5 rebinds rows 5 and 2, while tapping the row that is already selected rebinds it twice.
     */
    private void selectFilter(int pos) {

        int lastPos =  selectpos;
        selectpos = pos;
        notifyItemChanged(pos);
        notifyItemChanged(lastPos);
    }

    /**
     * Resets the shared selection to the first filter. Rows that are already bound keep their
     * marker until they are rebound.
     */
    public static void IniFilterSelectPos()
    {
        selectpos = 0;
    }

    @Override
    public int getItemCount() {
        return 	manager.getCount();
    }

    public void setItemClickListener(AdapterView.OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    /**
     * Recycles the icons of all holders made so far, then disposes the manager, which is the same
     * singleton that FilterBarView2 reads.
     */
    public void dispose() {
        for (FilterHolder holder : holders) {
            FOBitmapUtil.recycleImageView(holder.icon);
        }
        manager.dispose();
    }


    public class FilterHolder extends RecyclerView.ViewHolder {

        private ImageView icon;
        private TextView name;
        private View selected;

        public FilterHolder(View itemView) {
            super(itemView);

            icon = (ImageView) itemView.findViewById(R.id.list_item_image);
            name = (TextView) itemView.findViewById(R.id.filter_item_name_text);
            selected = itemView.findViewById(R.id.list_item_select_img);

        }

    }
}
