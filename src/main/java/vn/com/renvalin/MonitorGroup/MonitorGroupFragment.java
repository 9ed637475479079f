package vn.com.renvalin.MonitorGroup;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import vn.com.renvalin.DBUtils.DBChannel;
import vn.com.renvalin.DBUtils.DBClass;
import vn.com.renvalin.DBUtils.DBGroupClass;
import vn.com.renvalin.plcapp.MainActivity;
import vn.com.renvalin.plcapp.R;

/**
 * This is One of the Tab Fragment of the Whole Monitor Fragment
 * The MonitorGroupRowAdapter will show the DB data in Configuration.
 * mMonitorGroupRowAdapter.setmRows(mDBChannelList) to use the data and set to the current adapter
 * mMonitorGroupRowAdapter.notifyDataSetChanged();  to refresh the data view.
 *
 * It also receive the events Page Update from MonitorFragment
 * Handling popup call back events for editing Information of the GroupID and AreaName.
 * */
public class MonitorGroupFragment extends Fragment implements
        AdapterView.OnItemLongClickListener,
        View.OnLongClickListener,
        AbsListView.OnScrollListener,
        IMonitorGroups{

    // Main List View
    private ListView                mMainListView;
    // Row adapters to manage the list view
    private MonitorGroupRowAdapter mMonitorGroupRowAdapter;

    // Data
    private List<DBChannel>         mDBChannelList;
    /**
     * Must be set through setmDBGroupFragmentClass before onCreateView. reloadDBChanels and the
     * location text both dereference it.
     */
    private DBGroupClass            mDBGroupClass;

    private TextView                mGroupLocationTextView;


    // holder for update view after setting change
    private List<Fragment>          mFragmentHolder;


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = LayoutInflater.from(getActivity()).inflate(R.layout.monitor_group_layout_fragment,null);

        //  main list view for the list view
        mMainListView = (ListView) v.findViewById(R.id.listview_monitor_contents);

        // Create an ArrayList of DBChannel
        mDBChannelList = new ArrayList<>();
        // Create adapter to store the ArrayList of DBChannel
        // and transfer it to main view
        mMonitorGroupRowAdapter = new MonitorGroupRowAdapter(getActivity(), mDBChannelList);
        mMainListView.setAdapter(mMonitorGroupRowAdapter);

        // The list shown is whatever reloadDBChanels passes to the adapter through setmRows. The
        // empty list given above is only a placeholder until then.
        reloadDBChanels();

        mMainListView.setOnItemLongClickListener(this);
        mMainListView.setOnScrollListener(this);

        // Location view
        LinearLayout locationLayout = (LinearLayout) v.findViewById(R.id.location_linear_layout);
        mGroupLocationTextView = (TextView) v.findViewById(R.id.monitor_group_location_tv);
        mGroupLocationTextView.setText(mDBGroupClass.getmLocation().toString());
        locationLayout.setOnLongClickListener(this);
        return v;
    }

    // Popup View for updating seting to DB
    private static final String LOCATION_SETTING = "Group Location Setting";
    private static final String CHANNEL_SETTING = "Channel Setting";
    private static final String PREFIX_LOCATION = "Location: ";
    /**
     * configName is compared by reference, so callers must pass LOCATION_SETTING or
     * CHANNEL_SETTING itself, not an equal string. lists may be null, which gives the default
     * group spinner. If dbChannel is null, no channel is saved.
     */
    private void openPopUpForMonitoringSetting(final String configName, final List<ChannelSettingRowClass> rows , List<String> lists, final DBChannel dbChannel) {

        // Use System service to open new PopUp Window
        LayoutInflater layoutInflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View popupView = layoutInflater.inflate(R.layout.popup_configuration_group_view, null);

        // Full-screen popup. A tap outside the list dismisses it without saving.
        final PopupWindow popupWindow = new PopupWindow(popupView, WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);

        // Add the popup config list view setting to Listview.
        final ListView popUpListView = (ListView) popupView.findViewById(R.id.chanel_seting_listview);
        ChanelSettingListViewAdapter vchanelSettingListViewAdapter = new ChanelSettingListViewAdapter(getActivity(), rows, lists);
        popUpListView.setAdapter(vchanelSettingListViewAdapter);

        // Ok button for update the configuration
        Button popUpButton = (Button) popupView.findViewById(R.id.chanel_seting_button_ok);
        popUpButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Update the configuration data
                DBClass.UpdateDBFinishStateEnum resValue = DBClass.UpdateDBFinishStateEnum.none;
                DBClass db = new DBClass(getContext());
                String inputValue = "";
                if(configName == LOCATION_SETTING) {
                    // The location popup has a single row, so child 0 is its view. The value is
                    // read straight from the EditText because the adapter's watcher does not store
                    // rows labelled "Location: ".
                    EditText tv_attribute_value = (EditText) popUpListView.getChildAt(0).findViewById(R.id.chanel_setting_attribute_value);
                    inputValue = tv_attribute_value.getText().toString();
                    resValue = db.updateGroupLocationInfo(mDBGroupClass.getmGroup_Identity(), inputValue);
                } else if(configName == CHANNEL_SETTING) {
                    // Builds a new DBChannel from the rows. Any field with no matching row is left
                    // as a new DBChannel has it.
                    DBChannel channel = new DBChannel();
                    for(int i  = 0; i < popUpListView.getAdapter().getCount(); i ++) {
                        ChannelSettingRowClass row = (ChannelSettingRowClass) popUpListView.getAdapter().getItem(i);

                        // The group row holds a name, translated to the identity of the first
                        // group with that name. If no group matches, the group id is not set.
                        if(row.getmAttributeName().compareTo(MonitorGroupFragment.ROW_GROUP_ID) == 0) {
                            // need to convert from group name to group index by ID
                            DBClass dbClass = new DBClass(getContext());
                            List<DBGroupClass> dbGroupClassList = dbClass.getAllGroups();
                            // searching for the Group Name and Group ID
                            String strCompare = row.getmAttributeValue();
                            for(int j = 0; j < dbGroupClassList.size(); j++) {
                                if(dbGroupClassList.get(j).getmName().compareTo(strCompare) == 0){
                                    channel.setmGroupId(dbGroupClassList.get(j).getmGroup_Identity());
                                    break;
                                }
                            }
                        } else if(row.getmAttributeName().compareTo(MonitorGroupFragment.ROW_AREA_NAME) == 0) {
                            channel.setmUserDefineAreaName(row.getmAttributeValue());
                        } else if(row.getmAttributeName().compareTo(MonitorGroupFragment.ROW_UNIT) == 0){
                            channel.setmUnit(row.getmAttributeValue());
                        } else if(row.getmAttributeName().compareTo(MonitorGroupFragment.ROW_MIN_ALARM_STR) == 0) {
                            channel.setmMinAlarmStr(row.getmAttributeValue());
                        } else if(row.getmAttributeName().compareTo(MonitorGroupFragment.ROW_MAX_ALARM_STR) == 0) {
                            channel.setmMaxAlarmStr(row.getmAttributeValue());
                        } else if(row.getmAttributeName().compareTo(MonitorGroupFragment.ROW_MIN_TEMP) == 0) {
                            // An empty or non-integer value keeps the channel's current value; the
                            // number keyboard allows an empty field.
                            try {
                                channel.setmMinTemp(Integer.parseInt(row.getmAttributeValue()));
                            } catch (NumberFormatException e) {
                                channel.setmMinTemp(dbChannel.getmMinTemp());
                            }
                        } else if(row.getmAttributeName().compareTo(MonitorGroupFragment.ROW_MAX_TEMP) == 0) {
                            try {
                                channel.setmMaxTemp(Integer.parseInt(row.getmAttributeValue()));
                            } catch (NumberFormatException e) {
                                channel.setmMaxTemp(dbChannel.getmMaxTemp());
                            }
                        }
                    }

                    // only update an existing channel, keeping its ID
                    if(dbChannel != null){
                        // Copying the long-clicked channel's ID makes the update target that
                        // channel. Without a dbChannel, resValue stays none and the failure toast
                        // shows.
                        channel.setmID(dbChannel.getmID());
                        resValue = db.updateChannelInfo(channel);
                    }
                }

                // update the data to the main view with given success update code.
                switch(resValue) {
                    // none means no update was attempted.
                    case none:
                    case un_successful:
                        Toast.makeText(getActivity(),"Update un-successful", Toast.LENGTH_SHORT).show();
                        break;
                    case successful:
                        // the data needed to be updated in group location and channel setting
                        if(configName == LOCATION_SETTING) {
                            mDBGroupClass.setmLocation(inputValue);
                            mGroupLocationTextView.setText(inputValue);
                        } else if(configName == CHANNEL_SETTING) {
                            // All visible group tabs reload, since a channel may have moved from
                            // one group to another.
                            reloadAllViewHolder();
                        }

                        Toast.makeText(getActivity(),"Update successful", Toast.LENGTH_SHORT).show();
                        break;
                    case un_successful_duplicated:
                        Toast.makeText(getActivity(),"New name is already exist", Toast.LENGTH_SHORT).show();
                        break;
                    case db_error:
                        Toast.makeText(getActivity(),"System error", Toast.LENGTH_SHORT).show();
                        break;
                    case over_max_channels_per_channel:
                        Toast.makeText(getActivity(),"The groups have 10 channels", Toast.LENGTH_SHORT).show();
                        break;
                    default:
                        break;
                }

                // close the pop up window
                popupWindow.dismiss();
            }
        });

        popupView.setOnClickListener(new View.OnClickListener() {

            //Close the window when clicked
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });

        TextView tv = (TextView) popupView.findViewById(R.id.chanel_setting_type_name);
        tv.setText(configName);

        // Finally, show the popup window at the center location of root relative layout
        popupWindow.setFocusable(true);
        // Focus is set before showing because the EditText needs it to take keyboard input.
        popupWindow.showAtLocation(mMainListView, Gravity.CENTER, 0, 0);
    }

    // set the group data and the fragments to refresh after a setting change
    public MonitorGroupFragment setmDBGroupFragmentClass (DBGroupClass dbGroupFragmentClass, List<Fragment> fragmentHolder) {
        // read the data
        mDBGroupClass = dbGroupFragmentClass;
        mFragmentHolder = fragmentHolder;
        // Returns this so the call can be chained after construction.
        return this;
    }

    // Reading DB for displaying the channel data
    public void reloadDBChanels() {

        // The whole reload is skipped while this list scrolls. The data then waits for the next
        // update callback.
        if(!mIsListViewScrolling ) {
            DBClass db = new DBClass(getContext());
            // The "channels" identity marks the tab that lists every channel.
            if (mDBGroupClass.getmGroup_Identity().compareTo("channels") == 0) {
                // query all of the channels
                mDBChannelList = db.getAllChannels();
            } else {
                // query the channels of this group
                mDBChannelList = db.getAllChannelsByGroupID(mDBGroupClass.getmGroup_Identity());
            }

            if (!mIsListViewScrolling) {
                // When not activated, only the first channel is shown, but mDBChannelList still
                // holds them all. The size check avoids get(0) on an empty result.
                if(!MainActivity.mIsThisApplicationActivated && (mDBChannelList.size() > 0)){
                    // in case the application is not activated, only show the first channel.
                    List<DBChannel> channel = new ArrayList<DBChannel>();
                    channel.add(mDBChannelList.get(0));
                    mMonitorGroupRowAdapter.setmRows(channel);
                }
                else
                {
                    mMonitorGroupRowAdapter.setmRows(mDBChannelList);
                }

                if(!mIsListViewScrolling){
                    mMonitorGroupRowAdapter.notifyDataSetChanged();
                }
            }
        }
    }

    private void reloadAllViewHolder(){
        // Every held fragment is cast to MonitorGroupFragment, so the holder must contain only
        // those. Only visible ones reload.
        for(int i  = 0 ; i< mFragmentHolder.size();i++){
            if(mFragmentHolder.get(i).isVisible()){
                ((MonitorGroupFragment)mFragmentHolder.get(i)).reloadDBChanels();
            }
        }
    }
    /************************* Startup Life Cycle events **********************************************************/
    @Override
    public void onResume(){
        // Receives update callbacks only while resumed. onPause unregisters.
        super.onResume();
        ((MainActivity)getActivity()).addmIMonitorGroups(this);
    }

    @Override
    public void onPause(){
        super.onPause();
        ((MainActivity)getActivity()).removemIMonitorGroups(this);
    }

    /************************* Configuration events **********************************************************/
    public static final String ROW_AREA_NAME = "Area Name";

    public static final String ROW_MIN_TEMP = "Min Temp";
    public static final String ROW_MAX_TEMP = "Max Temp";

    public static final String ROW_MIN_ALARM_STR = "Min Alarm String";
    public static final String ROW_MAX_ALARM_STR = "Max Alarm String";

    public static final String ROW_UNIT = "Unit";

    public static final String ROW_GROUP_ID = "Move To Group";

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {

        // Creating Row information
        List<ChannelSettingRowClass> popUpRows = new ArrayList<>();

        // Area Name
        if((mDBChannelList.get(position).getmUserDefineAreaName() == null) || mDBChannelList.get(position).getmUserDefineAreaName().isEmpty())
        {
            popUpRows.add(new ChannelSettingRowClass(ROW_AREA_NAME, mDBChannelList.get(position).getmAreaName()));
        }
        else
        {
            popUpRows.add(new ChannelSettingRowClass(ROW_AREA_NAME, mDBChannelList.get(position).getmUserDefineAreaName()));
        }

        // UNIT
        popUpRows.add(new ChannelSettingRowClass(ROW_UNIT, mDBChannelList.get(position).getmUnit()));

        // Min Temp
        popUpRows.add(new ChannelSettingRowClass(ROW_MIN_TEMP, String.valueOf(mDBChannelList.get(position).getmMinTemp())));

        // Max Temp
        popUpRows.add(new ChannelSettingRowClass(ROW_MAX_TEMP,String.valueOf(mDBChannelList.get(position).getmMaxTemp())));

        // Min alarm string
        popUpRows.add(new ChannelSettingRowClass(ROW_MIN_ALARM_STR, mDBChannelList.get(position).getmMinAlarmStr()));

        // Max alarm string
        popUpRows.add(new ChannelSettingRowClass(ROW_MAX_ALARM_STR, mDBChannelList.get(position).getmMaxAlarmStr()));

        // Move group ID
        DBClass db = new DBClass(getContext());
        DBGroupClass dbGroupClass = db.getGroupFromGroupID(mDBChannelList.get(position).getmGroupId());
        // The group row is added only when the channel's group is found, meaning a non-empty
        // identity. Without it, the saved channel's group id is left unset.
        if(!dbGroupClass.getmGroup_Identity().isEmpty()) {
            popUpRows.add(new ChannelSettingRowClass(ROW_GROUP_ID, dbGroupClass.getmName()));
        }

        // Group List
        List<DBGroupClass> dbGroupClassList = new DBClass(getContext()).getAllGroups();
        List<String> lists = new ArrayList<>();
        for(int i = 0 ; i<dbGroupClassList.size(); i++ ){
            lists.add(dbGroupClassList.get(i).getmName());
        }

        // for updating, we need to store the current DBchannel ID for protection case, couldn't use dbClass and have difference ID
        openPopUpForMonitoringSetting(CHANNEL_SETTING, popUpRows, lists, mDBChannelList.get(position));

        // Returning false leaves the event unconsumed.
        return false;
    }

    @Override
    public boolean onLongClick(View v) {
        /**
         * Location => setting data in code
         * */
        List<ChannelSettingRowClass> popUpRows = new ArrayList<>();
        // One row whose label is PREFIX_LOCATION. The save handler reads it by view position, not
        // by label.
        popUpRows.add(new ChannelSettingRowClass(PREFIX_LOCATION,mGroupLocationTextView.getText().toString()));

        openPopUpForMonitoringSetting(LOCATION_SETTING,popUpRows,null, null);
        return false;
    }

    @Override
    public void MonitorGroupsFragmentNeedToUpdateView(){
        // Skipped while the pager is dragged. reloadDBChanels also skips while this list scrolls.
        if(!MonitorFragment.mIsViewPagerScrolling) {
            reloadDBChanels();
        }
    }

    /************************* List view Scoll events **********************************************************/
    private boolean mIsListViewScrolling = false;
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Touch scrolling and flinging both count as scrolling.
        if(scrollState == SCROLL_STATE_IDLE){
            mIsListViewScrolling = false;
        }
        else {
            mIsListViewScrolling = true;
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

    }
}
