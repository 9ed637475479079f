/*
 * Lists the channels with a checkbox each, and tapping a row toggles whether that channel is drawn
 * on the history chart. The row object is flipped first, then the new flag is written to the
 * database for that row's register key, and the list is redrawn. Selecting another channel is
 * refused with a toast once the database already holds the maximum number of channels for drawing;
 * deselecting is always allowed.
 */
package vn.com.renvalin.History;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import java.util.List;

import vn.com.renvalin.DBUtils.DBChannel;
import vn.com.renvalin.DBUtils.DBClass;
import vn.com.renvalin.plcapp.R;

public class HistoryChartSettingFragment extends Fragment implements AdapterView.OnItemClickListener{

    private ListView mListView;
    private HistorySettingListViewAdapter mAdapter;
    /**
     * Ten is also the number of fixed colors in HistoryChartFragment's palette.
     */
    private final int MAX_CHANNEL_FOR_DRAWING = 10;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = LayoutInflater.from(getActivity()).inflate(R.layout.history_page_setting, null);
        mListView = (ListView) v.findViewById(R.id.history_page_setting_listview);
        mAdapter = new HistorySettingListViewAdapter(getActivity());
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(this);
        return v;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The count is read fresh from the database on each tap, so it includes earlier toggles.
        List<DBChannel> channels = new DBClass(getContext()).getAllChannelsForChartDrawing();
        HistorySettingRow row = (HistorySettingRow) mAdapter.getItem(position);
        // For example, with ten channels already selected, tapping an unselected row shows the
        // toast, while tapping a selected row still deselects it.
        if (channels.size() >= MAX_CHANNEL_FOR_DRAWING && row.getmIsForDrawing() == HistorySettingRow.CHANNEL_NOT_FOR_CHART) {
            Toast.makeText(getContext(), "Maximum channels are " + MAX_CHANNEL_FOR_DRAWING, Toast.LENGTH_SHORT).show();
        }
        else {
            // Update to UI first
            if (row.getmIsForDrawing() == HistorySettingRow.CHANNEL_IS_FOR_CHART) {
                row.setmIsForDrawing(HistorySettingRow.CHANNEL_NOT_FOR_CHART);
            } else {
                row.setmIsForDrawing(HistorySettingRow.CHANNEL_IS_FOR_CHART);
            }
            // update to database then
            new DBClass(getContext()).setChannelIsInChart(row.getmIsForDrawing(), row.getmRegister());
            // The adapter holds the same row object that was changed, so a redraw shows the new
            // checkbox state without a reload.
            mAdapter.notifyDataSetChanged();
        }
    }
}
