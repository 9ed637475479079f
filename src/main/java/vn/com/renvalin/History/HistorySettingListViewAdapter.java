/*
 * Supplies the chart-settings list with one row per channel from the database, each showing the
 * channel name and a checkbox for its drawing flag. Rows are loaded once in the constructor, and
 * HistoryChartSettingFragment changes these same row objects when they are tapped. If the
 * application is not activated, only the first row is listed. With no rows at all, mRows stays
 * null and the list shows nothing.
 */
package vn.com.renvalin.History;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import vn.com.renvalin.DBUtils.DBClass;
import vn.com.renvalin.plcapp.MainActivity;
import vn.com.renvalin.plcapp.R;

public class HistorySettingListViewAdapter extends BaseAdapter {

    private LayoutInflater mLayoutInflater;
    private Activity mActivity;
    private List<HistorySettingRow> mRows;

    public HistorySettingListViewAdapter(Activity activity){
        mActivity = activity;
        // The rows are read once, so later database changes appear only with a new adapter.
        List<HistorySettingRow> rows = new DBClass(activity).getAllChannelsInfoForDrawingChart();
        if (rows.size() != 0){
            if (MainActivity.mIsThisApplicationActivated){
                mRows = rows;
            }
            else{
                mRows = new ArrayList<>();
                // This matches HistoryChartFragment, which also draws only the first channel when
                // the application is not activated.
                mRows.add(rows.get(0));
            }
        }
    }

    @Override
    public int getCount() {
        // no rows are loaded when there are no channels
        if (mRows == null) return 0;
        return mRows.size();
    }

    @Override
    public Object getItem(int position) {
        // Only called for positions below getCount, so mRows is non-null here.
        return mRows.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The list position serves as the row id.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView tv;
        CheckBox cb;
        // The inflater is looked up once, on the first getView call, from the activity.
        if (mLayoutInflater == null)
            mLayoutInflater = (LayoutInflater) mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A recycled row view is reused, and its views are looked up again and rebound for the new
        // position.
        if (convertView == null) {
            convertView = mLayoutInflater.inflate(R.layout.history_page_setting_row_layout,null);
        }
        tv          = (TextView) convertView.findViewById(R.id.tv_chart_setting_channel_name);
        cb          = (CheckBox) convertView.findViewById(R.id.cb_chart_setting_channel_chosen);
        tv.setText(mRows.get(position).getmName());
        // Any flag other than CHANNEL_NOT_FOR_CHART shows as checked.
        if (mRows.get(position).getmIsForDrawing() != HistorySettingRow.CHANNEL_NOT_FOR_CHART)
            cb.setChecked(true);
        else
            cb.setChecked(false);
        return convertView;
    }
}
