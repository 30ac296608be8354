/*
 * Hosts a horizontal list of background icons backed by BgListAdapter and reports taps as the
 * tapped resource. The bar creates its adapter in the constructor and keeps it for its whole
 * lifetime. A tap only takes effect while a SelectedListener is registered, and dispose releases
 * the icon bitmaps held by the adapter.
 */
package mobi.garleTia.SnapPhoto.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;

import mobi.alriro.lib.resource.WBRes;
import mobi.alriro.lib.ui.HorizontalListView;
import mobi.garleTia.SnapPhoto.R;

public class BgListViewBar extends FrameLayout {
    private HorizontalListView listView;
    private BgListAdapter bAdapter;
    private SelectedListener selectedListener;
    public BgListViewBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        iniView();
    }

    private void iniView(){
        LayoutInflater inflater = (LayoutInflater) getContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        inflater.inflate(R.layout.view_bg_list_view, this, true);
        listView = (HorizontalListView) findViewById(R.id.bg_list_view);
        bAdapter = new BgListAdapter(getContext());
        listView.setAdapter(bAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if(selectedListener != null ){
                    selectedListener.onSelected(bAdapter.getbManager().getRes(position));
                    bAdapter.setSelectpos(position);
                }
            }
        });
    }

    public void dispose(){
        if(bAdapter != null){
            bAdapter.dispose();
        }
    }

    /**
     * Rebinds the rows so the icons are fetched again from the manager, for example after dispose
     * has cleared them.
     */
    public void updateIcon(){
        bAdapter.notifyDataSetChanged();
    }

    public SelectedListener getSelectedListener() {
        return selectedListener;
    }

    public void setSelectedListener(SelectedListener selectedListener) {
        this.selectedListener = selectedListener;
    }

    public interface SelectedListener{
        void onSelected(WBRes res);
    }
}
