/*
 * Displays name/value setting rows in a list and writes each edit back into the row objects it was
 * given, so a caller can read the results through getItem afterwards. getView binds each row to a
 * recycled view: the group row shows a spinner of group names, and every other row shows an
 * editable text field. The listeners are attached once per inflated view. At event time they pick
 * the row to update from the label text, looking its index up in the name-to-index map that the
 * three-argument constructor builds.
 */
package vn.com.renvalin.MonitorGroup;

import android.app.Activity;
import android.content.Context;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.HashMap;
import java.util.List;

import vn.com.renvalin.plcapp.R;

public class ChanelSettingListViewAdapter extends BaseAdapter {

    // Declare Variables
    private Activity                    mActivity;
    /**
     * Fetched from the activity on the first getView call and reused for later rows.
     */
    private LayoutInflater              mLayoutInflater;
    private List<ChannelSettingRowClass> mRows;
    /**
     * Choices for the group spinner; when null, getView falls back to the group_id_spinner array
     * resource.
     */
    private List<String>                mGroupNameList;

    /**
     * Maps each row's attribute name to its index in mRows; with duplicate names the last index
     * wins, since put overwrites. Only the three-argument constructor builds it, so it stays null
     * with the two-argument one.
     */
    HashMap<String,Integer> mRowsHashMap;

    /**
     * Cached child views of one inflated row, stored in the view's tag so recycled views skip
     * findViewById; ref is the position last bound to it.
     */
    private class ViewHolderClass {
        public TextView me_textView;
        public EditText me_editText;
        public Spinner  me_spinner;
        public int ref;
    }

    public ChanelSettingListViewAdapter(Activity context, List<ChannelSettingRowClass> rows ) {
        this.mActivity = context;
        this.mRows = rows;
    }

    public ChanelSettingListViewAdapter(Activity context, List<ChannelSettingRowClass> rows, List<String> groupNames ) {
        this.mActivity = context;
        this.mRows = rows;
        this.mGroupNameList = groupNames;

        // save row name to hash map for easy to find the row.
        mRowsHashMap = new HashMap<String, Integer>();
        // For rows Area Name, Unit, Min Temp the map becomes {Area Name=0, Unit=1, Min Temp=2}.
        for(int i = 0; i <rows.size();i++){
            mRowsHashMap.put(rows.get(i).getmAttributeName(),i);
        }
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
        // The position doubles as the id, so an id names the same row only while the list keeps
        // its order.
        return position;
    }

    @Override
    public View getView(int  position, View convertView, ViewGroup parent) {

        // Declare Variables
        ViewHolderClass vhc;

        if(mLayoutInflater == null) {
            mLayoutInflater = (LayoutInflater) mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        if (convertView == null) {
            convertView = mLayoutInflater.inflate(R.layout.popup_listview_row_layout, null);

            vhc = new ViewHolderClass();

            vhc.me_textView = (TextView) convertView.findViewById(R.id.chanel_setting_attribute_name);
            vhc.me_spinner  = (Spinner) convertView.findViewById(R.id.spinner_combobox);
            vhc.me_editText = (EditText) convertView.findViewById(R.id.chanel_setting_attribute_value);

            convertView.setTag(vhc);

            // Fires when the user picks an item, and can also fire after getView sets the adapter
            // or selection; only the group row reacts, storing the chosen group name rather than
            // its index as that row's value.
            vhc.me_spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    // The label text, not a position captured at inflation, decides the target
                    // row, so the listener follows the view as it is recycled to other positions.
                    if(vhc.me_textView.getText().toString().compareTo(MonitorGroupFragment.ROW_GROUP_ID) == 0) {
                        // in case of group ID, need to save the group name not the index
                        ChannelSettingRowClass channelSettingRowClass = mRows.get(mRowsHashMap.get(MonitorGroupFragment.ROW_GROUP_ID));
                        channelSettingRowClass.setmAttributeValue(vhc.me_spinner.getSelectedItem().toString());
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                }
            });

            // Every text change, including the setText in getView, copies the field's whole text
            // into the row whose name matches the label; rows whose name matches none of these
            // constants are not written back.
            vhc.me_editText.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    // Update new value to the row class
                    if(vhc.me_textView.getText().toString().compareTo(MonitorGroupFragment.ROW_AREA_NAME) == 0){
                        // Area Name update
                        ChannelSettingRowClass channelSettingRowClass = mRows.get(mRowsHashMap.get(MonitorGroupFragment.ROW_AREA_NAME));
                        channelSettingRowClass.setmAttributeValue(vhc.me_editText.getText().toString());
                    }
                    else if(vhc.me_textView.getText().toString().compareTo(MonitorGroupFragment.ROW_MIN_TEMP) == 0){
                        // Min Temp update
                        ChannelSettingRowClass channelSettingRowClass = mRows.get(mRowsHashMap.get(MonitorGroupFragment.ROW_MIN_TEMP));
                        channelSettingRowClass.setmAttributeValue(vhc.me_editText.getText().toString());
                    }
                    else if(vhc.me_textView.getText().toString().compareTo(MonitorGroupFragment.ROW_MAX_TEMP) == 0){
                        // Max Temp update
                        ChannelSettingRowClass channelSettingRowClass = mRows.get(mRowsHashMap.get(MonitorGroupFragment.ROW_MAX_TEMP));
                        channelSettingRowClass.setmAttributeValue(vhc.me_editText.getText().toString());
                    }
                    else if(vhc.me_textView.getText().toString().compareTo(MonitorGroupFragment.ROW_MIN_ALARM_STR) == 0) {
                        // Min Err Str update
                        ChannelSettingRowClass channelSettingRowClass = mRows.get(mRowsHashMap.get(MonitorGroupFragment.ROW_MIN_ALARM_STR));
                        channelSettingRowClass.setmAttributeValue(vhc.me_editText.getText().toString());
                    }
                    else if(vhc.me_textView.getText().toString().compareTo(MonitorGroupFragment.ROW_MAX_ALARM_STR) == 0) {
                        // Max Err Str update
                        ChannelSettingRowClass channelSettingRowClass = mRows.get(mRowsHashMap.get(MonitorGroupFragment.ROW_MAX_ALARM_STR));
                        channelSettingRowClass.setmAttributeValue(vhc.me_editText.getText().toString());
                    }
                    else if(vhc.me_textView.getText().toString().compareTo(MonitorGroupFragment.ROW_UNIT) == 0) {
                        // Unit update
                        ChannelSettingRowClass channelSettingRowClass = mRows.get(mRowsHashMap.get(MonitorGroupFragment.ROW_UNIT));
                        channelSettingRowClass.setmAttributeValue(vhc.me_editText.getText().toString());
                    }
                }
            });
        } // end if (convertView == null)
        else {
            vhc = (ViewHolderClass) convertView.getTag();
        }

        // ref and the label must be set before the field's text is set below, because that setText
        // triggers afterTextChanged, which picks its target row from this label.
        vhc.ref = position;
        vhc.me_textView.setText(mRows.get(vhc.ref).getmAttributeName());


        // in case of group ID
        if(mRows.get(vhc.ref).getmAttributeName().compareTo(MonitorGroupFragment.ROW_GROUP_ID) == 0) {

            // show all the groups and select the group ID
            if(mGroupNameList != null) {
                // use the given group names

                ArrayAdapter<String> group_id_spinner_adapter = new ArrayAdapter<String>(convertView.getContext(), R.layout.spinner_layout, mGroupNameList);
                group_id_spinner_adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                // A new spinner adapter is built each time the group row is bound.
                vhc.me_spinner.setAdapter(group_id_spinner_adapter);

                // Select the current group
                for(int i = 0; i < mGroupNameList.size(); i++){
                    // Selects the first entry equal to the row's stored group name; if none
                    // matches, no selection is made here.
                    if(mGroupNameList.get(i).compareTo(mRows.get(position).getmAttributeValue()) == 0) {
                        vhc.me_spinner.setSelection(i);
                        break;
                    }
                }
            }
            else {
                // load default Spinner
                ArrayAdapter<CharSequence> group_id_spinner_adapter = ArrayAdapter.createFromResource(convertView.getContext(), R.array.group_id_spinner, R.layout.spinner_layout);
                // Specify the layout to use when the list of choices appears
                group_id_spinner_adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                // This list is shown without selecting the row's current value.
                vhc.me_spinner.setAdapter(group_id_spinner_adapter);
            }

            // Each branch sets both visibilities, so a recycled view never shows the editor left
            // over from its previous row.
            vhc.me_editText.setVisibility(View.GONE);
            vhc.me_spinner.setVisibility(View.VISIBLE);
        }
        else
        {
            vhc.me_editText.setVisibility(View.VISIBLE);
            vhc.me_spinner.setVisibility(View.GONE);

            vhc.me_editText.setText(mRows.get(vhc.ref).getmAttributeValue());
        }

        // support for number input only
        if((mRows.get(position).getmAttributeName().compareTo(MonitorGroupFragment.ROW_MIN_TEMP) == 0) ||
            (mRows.get(position).getmAttributeName().compareTo(MonitorGroupFragment.ROW_MAX_TEMP) == 0) ) {
            // Signed integers only: TYPE_CLASS_NUMBER without the decimal flag allows a minus sign
            // but no decimal point, so -5 can be typed but 2.5 cannot.
            vhc.me_editText.setInputType(InputType.TYPE_NUMBER_FLAG_SIGNED | InputType.TYPE_CLASS_NUMBER);
        }
        else if(mRows.get(position).getmAttributeName().compareTo("AIO Value: ") == 0){
            // This label is matched as a literal string, trailing colon and space included.
            vhc.me_editText.setInputType(InputType.TYPE_NUMBER_FLAG_SIGNED | InputType.TYPE_CLASS_NUMBER);
        }
        else {
            // Reset to plain text so a recycled view that last showed a temperature row drops the
            // numeric keyboard.
            vhc.me_editText.setInputType(InputType.TYPE_CLASS_TEXT);
        }

        return convertView;
    } // end getView
}
