/*
 * Fills each row of a list with one channel's readings: its name, current temperature, unit,
 * minimum and maximum, plus a TempuratureProgressBar whose fill and two alarm markers are placed
 * from those numbers. The list view asks getCount and getView for rows. getView reads the channel
 * at that position from the shared list and passes the range and alarm limits to the bar, along
 * with the activity it needs for screen metrics.
 */
package vn.com.renvalin.MonitorGroup;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

import vn.com.renvalin.DBUtils.DBChannel;
import vn.com.renvalin.plcapp.R;

public class MonitorGroupRowAdapter extends BaseAdapter {
    private Activity mActivity;
    private List<DBChannel> mRows;
    /**
     * Fetched on the first getView call and reused for every later row.
     */
    private LayoutInflater  mLayoutInflater;


    public MonitorGroupRowAdapter(Activity activity,
                                  List<DBChannel> rows) {
        super();
        this.mActivity = activity;
        mRows = rows;
    }

    @Override
    public int getCount() {
        return mRows.size();
    }

    @Override
    public Object getItem(int position) {
        return mRows.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are just positions, so they change whenever the list is replaced or reordered.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        //Get inflater
        if (mLayoutInflater == null) {
            mLayoutInflater = (LayoutInflater) mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        // check if convertView is null, which generally happens whenever getView
        // is called for the first time
        if (convertView == null) {
            //Inflate layout for each row
            convertView = mLayoutInflater.inflate(R.layout.monitor_group_listview_row_layout, null);

        }

        //Change area name
        TextView tvAreaName = (TextView) convertView.findViewById(R.id.group_tv_lvrow_area_name);
        // The user-defined name wins when it is non-null and non-empty; otherwise the gateway's
        // area name is shown.
        if (mRows.get(position).getmUserDefineAreaName() != null &&
                !mRows.get(position).getmUserDefineAreaName().isEmpty()) {
            tvAreaName.setText(mRows.get(position).getmUserDefineAreaName());
        } else {
            tvAreaName.setText(mRows.get(position).getmAreaName());
        }

        //Change value of Temp
        TextView tvTempValue = (TextView) convertView.findViewById(R.id.group_tv_lvrow_temp_value);
        tvTempValue.setText(String.valueOf(mRows.get(position).getmTempValue()));

        //Change unit
        TextView tvTempUnit = (TextView) convertView.findViewById(R.id.group_tv_lvrow_temp_unit);
        tvTempUnit.setText(mRows.get(position).getmUnit());

        //Min Temp
        TextView tvMinTemp = (TextView) convertView.findViewById(R.id.group_tv_lvrow_min_temp);
        tvMinTemp.setText(String.valueOf(mRows.get(position).getmMinTemp()));

        //Max Temp
        TextView tvMaxTemp = (TextView) convertView.findViewById(R.id.group_tv_lvrow_maxtemp);
        tvMaxTemp.setText(String.valueOf(mRows.get(position).getmMaxTemp()));

        //Tempureture progress bar
        TempuratureProgressBar tempuratureProgressBar = (TempuratureProgressBar) convertView.
                findViewById(R.id.group_tv_lvrow_temp_indicator);

        //Calc the tempproressbar
        int minTemp = mRows.get(position).getmMinTemp();
        int maxTemp = mRows.get(position).getmMaxTemp();
        double tempValue = mRows.get(position).getmTempValue();
        // Percent of the way from min to max: min 0, max 50 and reading 20 give 40.0. intValue
        // then truncates, so 39.9 shows as 39. Readings outside the range give values below 0 or
        // above 100.
        Double progressValue = ((tempValue - minTemp) / ((double) maxTemp - minTemp))*
                100.0;
        tempuratureProgressBar.setmTempProgressBar(progressValue.intValue());

        //set the low alarm indicator
        int minAlarmTemp = mRows.get(position).getmMinAlarm();
        int maxAlarmTemp = mRows.get(position).getmMaxAlarm();
        // Each alarm limit is passed both as the label text and as the value that sets the
        // marker's position along the bar.
        tempuratureProgressBar.setmLowTempuratureIndicator(minAlarmTemp,
                minTemp, maxTemp, minAlarmTemp, mActivity);

        //set the high alarm indicator
        tempuratureProgressBar.setmHighTempuratureIndicator(maxAlarmTemp,
                minTemp, maxTemp, maxAlarmTemp, mActivity);

        //Return
        return convertView;
    }

    /**
     * Replaces the list that getCount, getItem and getView read; no change notification is sent
     * here.
     */
    public void setmRows(List<DBChannel> mRows) {
        this.mRows = mRows;
    }


}
