/*
 * Backs the watermark picker list: the cached recent texts, tagged NOTES, followed by today's date
 * and three fixed suggestions, tagged COMMEND. Each row shows a history or star icon by tag and
 * the text in the watermark font. Callers read entries through getDatas, since getItem returns
 * null.
 */
package mobi.garleTia.SnapPhoto.watermark;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import mobi.garleTia.SnapPhoto.R;
import mobi.garleTia.SnapPhoto.application.QuickSquareNewApplication;

public class WatermarkListAdapter extends BaseAdapter {

    private Context context;

    private List<WatermarkDrawer> datas;

    public List<WatermarkDrawer> getDatas() {
        return datas;
    }

    public WatermarkListAdapter(Context context){
        this.context = context;

        datas = new ArrayList<WatermarkDrawer>();

        update();
    }

    /**
     * Rebuilds the list from scratch; with no cached texts it holds just the four COMMEND entries.
     */
    public void update(){
        datas.clear();

        List<String> notes = WatermarkCache.getList();
        for(String note : notes){
            datas.add(new WatermarkDrawer(WatermarkMode.NOTES, note));
        }

        // The date is formatted at each update in day.month.year form, so it is the day of the
        // last rebuild.
        SimpleDateFormat sDateFormat = new SimpleDateFormat("dd.MM.yyyy");
        String date = sDateFormat.format(new Date());
        datas.add(new WatermarkDrawer(WatermarkMode.COMMEND, date));

        datas.add(new WatermarkDrawer(WatermarkMode.COMMEND, "#Squarequick"));
        datas.add(new WatermarkDrawer(WatermarkMode.COMMEND, "Happytime"));
        datas.add(new WatermarkDrawer(WatermarkMode.COMMEND, "Followme"));

        // Tells attached lists the old data is gone.
        notifyDataSetInvalidated();
    }

    @Override
    public int getCount() {
        return datas.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new row view is inflated on every call; convertView is not reused.
        View view = LayoutInflater.from(context).inflate(R.layout.watemark_list_item, null);

        TextView text = (TextView)view.findViewById(R.id.watemark_list_text);
        ImageView image = (ImageView)view.findViewById(R.id.watemark_list_img);

        WatermarkDrawer watermarkDrawer = datas.get(position);
        // Rows with a null entry keep the layout's default text and image.
        if(watermarkDrawer != null){
            if(watermarkDrawer.mode == WatermarkMode.NOTES){
                image.setImageResource(R.drawable.img_history);
            }else if(watermarkDrawer.mode == WatermarkMode.COMMEND){
                image.setImageResource(R.drawable.img_star);
            }


            text.setText(watermarkDrawer.content);
            text.setTypeface(QuickSquareNewApplication.WatermarkFont);
        }

        return view;
    }

    public enum WatermarkMode {
        NOTES,
        COMMEND
    }

    /**
     * One list row: its tag picks the icon, and its content is the text put into the editor when
     * the row is tapped.
     */
    public static class WatermarkDrawer{
        public WatermarkMode mode;
        public String content;

        public WatermarkDrawer(WatermarkMode mode, String content){
            this.mode = mode;
            this.content = content;
        }
    }
}
