/*
 * Draws one tab title per page of a ViewPager in a horizontally scrolling strip, rebuilds every
 * tab whenever the pager's adapter reports a change, and marks the tab of the selected page.
 * Tapping a tab selects its page. Once a ViewPagerTabsAdapter is given, a long press opens a popup
 * that renames that tab's group in the database, and on success the adapter's change notice
 * rebuilds the tabs with the new title. setViewPager must be called before
 * setOnItemsLongClickListenner, since both rebuild the strip from the pager.
 */
package vn.com.renvalin.plcapp;

import android.app.Activity;
import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Color;
import android.graphics.Typeface;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import vn.com.renvalin.DBUtils.DBClass;
import vn.com.renvalin.MonitorGroup.ChanelSettingListViewAdapter;
import vn.com.renvalin.MonitorGroup.ChannelSettingRowClass;

/**
 * A horizontal strip with one tab title per pager page. Tapping a tab selects its page, the
 * selected page's tab is marked, and the titles follow changes of the pager's adapter.
 */
public class SlidingTabLayout extends HorizontalScrollView {
    private static final String GROUP_NAME_SETTING = "Group Name Setting";
    private static final String PREFIX_GROUP_NAME = "Group Name: ";
    /**
     * Converted to pixels by screen density in populateTabStrip: at density 2.0, 12 dp gives 24 px
     * on each side.
     */
    private static final int TAB_PADDING_DP = 12;

    private final LinearLayout mTabStrip;
    private ViewPager mViewPager;
    private Activity mActivity;
    private ViewPagerTabsAdapter mGroupsAdapter;

    /**
     * Fires on the adapter's notifyDataSetChanged, so a renamed group gets its new title.
     */
    private final DataSetObserver mAdapterObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            populateTabStrip();
        }
    };

    public SlidingTabLayout(Context context) {
        this(context, null);
    }

    public SlidingTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        mTabStrip = new LinearLayout(context);
        // The strip wraps its content, so it can grow wider than this view and be scrolled.
        addView(mTabStrip, LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
    }

    /**
     * The pager's adapter must already be set, and only the adapter present at this call is
     * observed.
     */
    public void setViewPager(ViewPager viewPager) {
        mViewPager = viewPager;
        viewPager.getAdapter().registerDataSetObserver(mAdapterObserver);
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                markSelectedTab(position);
            }
        });
        populateTabStrip();
    }

    /**
     * A long-press on a tab then opens the popup that renames that tab's group.
     */
    public void setOnItemsLongClickListenner(Activity activity, ViewPagerTabsAdapter adapter) {
        mActivity = activity;
        mGroupsAdapter = adapter;
        populateTabStrip();
    }

    /**
     * Rebuilds every tab, so listeners and the selected mark are set again. Each tab keeps its own
     * final position for its listeners.
     */
    private void populateTabStrip() {
        mTabStrip.removeAllViews();
        PagerAdapter adapter = mViewPager.getAdapter();
        int padding = (int) (TAB_PADDING_DP * getResources().getDisplayMetrics().density);
        for (int i = 0; i < adapter.getCount(); i++) {
            final int position = i;
            TextView tab = new TextView(getContext());
            tab.setText(adapter.getPageTitle(i));
            tab.setGravity(Gravity.CENTER);
            tab.setPadding(padding, padding, padding, padding);
            tab.setTextColor(Color.WHITE);
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    mViewPager.setCurrentItem(position);
                }
            });
            // Tabs built before an adapter is given get no long press, which is why
            // setOnItemsLongClickListenner rebuilds the strip.
            if (mGroupsAdapter != null) {
                tab.setOnLongClickListener(new OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        openPopUpForGroupName(position);
                        return true;
                    }
                });
            }
            mTabStrip.addView(tab);
        }
        // New tabs start unmarked, so the current page is marked again.
        markSelectedTab(mViewPager.getCurrentItem());
    }

    private void markSelectedTab(int position) {
        for (int i = 0; i < mTabStrip.getChildCount(); i++) {
            TextView tab = (TextView) mTabStrip.getChildAt(i);
            tab.setSelected(i == position);
            tab.setTypeface(null, i == position ? Typeface.BOLD : Typeface.NORMAL);
            tab.setBackgroundColor(i == position ? Color.parseColor("#2E7D32") : Color.TRANSPARENT);
        }
        // Scrolls so the selected tab's left edge sits at the start of the view. A position with
        // no tab, as with an empty adapter, returns null, and nothing scrolls.
        View selected = mTabStrip.getChildAt(position);
        if (selected != null) {
            smoothScrollTo(selected.getLeft(), 0);
        }
    }

    private void openPopUpForGroupName(final int position) {
        // The name as it is when the popup opens is the key the database update uses to find the
        // group.
        final String oldName = mGroupsAdapter.getGroup(position).getmName();
        List<ChannelSettingRowClass> rows = new ArrayList<ChannelSettingRowClass>();
        rows.add(new ChannelSettingRowClass(PREFIX_GROUP_NAME, oldName));

        View popupView = LayoutInflater.from(mActivity).inflate(R.layout.popup_configuration_group_view, null);
        final PopupWindow popupWindow = new PopupWindow(popupView, WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);

        final ListView popUpListView = (ListView) popupView.findViewById(R.id.chanel_seting_listview);
        popUpListView.setAdapter(new ChanelSettingListViewAdapter(mActivity, rows));

        Button popUpButton = (Button) popupView.findViewById(R.id.chanel_seting_button_ok);
        popUpButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The single row is read from its EditText, as the group location popup does.
                EditText et = (EditText) popUpListView.getChildAt(0).findViewById(R.id.chanel_setting_attribute_value);
                String newName = et.getText().toString();
                // Only a successful update changes the group in memory. notifyDataSetChanged then
                // reaches mAdapterObserver, which rebuilds the tabs with the new title. Every
                // outcome shows a toast and closes the popup.
                switch (new DBClass(mActivity).updateGroupNameInfo(oldName, newName)) {
                    case successful:
                        mGroupsAdapter.getGroup(position).setmName(newName);
                        mGroupsAdapter.notifyDataSetChanged();
                        Toast.makeText(mActivity, "Update successful", Toast.LENGTH_SHORT).show();
                        break;
                    case un_successful_duplicated:
                        Toast.makeText(mActivity, "New name is already exist", Toast.LENGTH_SHORT).show();
                        break;
                    case db_error:
                        Toast.makeText(mActivity, "System error", Toast.LENGTH_SHORT).show();
                        break;
                    default:
                        Toast.makeText(mActivity, "Update un-successful", Toast.LENGTH_SHORT).show();
                        break;
                }
                popupWindow.dismiss();
            }
        });

        // The popup fills the screen, so a tap on its backdrop outside the rows and button closes
        // it without saving.
        popupView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });

        ((TextView) popupView.findViewById(R.id.chanel_setting_type_name)).setText(GROUP_NAME_SETTING);
        // Focusable, so the row's text field can take keyboard input and Back closes the popup.
        popupWindow.setFocusable(true);
        popupWindow.showAtLocation(this, Gravity.CENTER, 0, 0);
    }
}
