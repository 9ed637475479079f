/*
 * Binds the shared list of event rows to list item views, showing date, process value, set point,
 * a message and a background color per row. The fragment mutates the same list object it passes in
 * and calls notifyDataSetChanged, so the adapter always reads the current contents. The message
 * uses the channel name looked up in the local database for the row's register, or the register ID
 * when no name is found. The background color comes from the row's alarm color.
 */
package vn.com.renvalin.Event;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

import vn.com.renvalin.DBUtils.DBClass;
import vn.com.renvalin.plcapp.R;

public class EventRowAdapter extends BaseAdapter {

    /**
     * Obtained lazily on the first getView call from the activity's inflater service.
     */
    private LayoutInflater mLayoutInflater;
    private Activity mActivity;
    private List<EventRowClass> mRows;

    public EventRowAdapter(Activity activity, List<EventRowClass> rowForList) {
        super();
        mActivity = activity;
        // The reference is stored as given, so additions and removals made by the caller show up
        // after notifyDataSetChanged.
        mRows = rowForList;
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
        // The position doubles as the ID, so IDs shift when a row is removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        if (mLayoutInflater == null)
            mLayoutInflater = (LayoutInflater) mActivity
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // A recycled view is reused and every field is rewritten below, so no text or color is
        // left over from the previous row.
        if (convertView == null) {
            convertView = mLayoutInflater.inflate(R.layout.event_listview_row_layout, null);
        }
        TextView tvDate = (TextView) convertView.findViewById(R.id.tv_date);
        TextView tvPV = (TextView) convertView.findViewById(R.id.tv_pv);
        TextView tvSP = (TextView) convertView.findViewById(R.id.tv_sp);
        TextView tvMessages = (TextView) convertView.findViewById(R.id.tv_messages);

        tvDate.setText(mRows.get(position).getAlarmDateOrAlarmRecoveryDate());
        tvPV.setText(String.valueOf(mRows.get(position).getmPV()));
        tvSP.setText(String.valueOf(mRows.get(position).getmSP()));

        // A database lookup runs for each row bound; a null result selects the register-ID form of
        // the message.
        String areaName = new DBClass(mActivity).getChannelNameFromChannelKey(mRows.get(position).getmRegister());

        switch (mRows.get(position).getmEventType()) {
            case EventRowClass.LOW_ALARM:
                new DBClass(mActivity).getChannelMinAlarm(mRows.get(position).getmRegister());
                break;
            case EventRowClass.HIGH_ALARM:
                new DBClass(mActivity).getChannelMaxAlarm(mRows.get(position).getmRegister());
                break;
        }
        if (areaName != null) {
            String strMessage = "Area/" + areaName + " Alarm/" + mRows.get(position).getAlarmReason();
            tvMessages.setText(strMessage);
        }
        else {
            String strMessage = "RegisterID/" + mRows.get(position).getmRegister() + "  Alarm/" + mRows.get(position).getAlarmReason();
            tvMessages.setText(strMessage);
        }

        // Blue marks an acknowledged or known alarm, green a return to normal, yellow a low alarm,
        // red anything else.
        switch (mRows.get(position).getAlarmColor()) {
            case blue:
                convertView.setBackgroundColor(Color.parseColor("#2196F3"));
                break;
            case red:
                convertView.setBackgroundColor(Color.parseColor("#FF0000"));
                break;
            case yellow:
                convertView.setBackgroundColor(Color.parseColor("#FFEB3B"));
                break;
            case green:
                convertView.setBackgroundColor(Color.parseColor("#66BB6A"));
                break;
        }
        return convertView;
    }

}
