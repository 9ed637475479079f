package vn.com.renvalin.plcapp;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import java.util.ArrayList;
import java.util.List;

import vn.com.renvalin.DBUtils.DBClass;
import vn.com.renvalin.DBUtils.DBGroupClass;
import vn.com.renvalin.MonitorGroup.MonitorGroupFragment;

/**
 * One MonitorGroupFragment page per group, titled with the group name. Every page shares this
 * adapter's fragment list, so a setting change reloads them all.
 */
public class ViewPagerTabsAdapter extends FragmentStatePagerAdapter {

    /**
     * Identity of the group whose tab lists every channel. New channels are given this group id.
     */
    private static final String ALL_CHANNELS_GROUP = "channels";

    private List<Fragment> mFragments = new ArrayList<Fragment>();
    private List<DBGroupClass> mGroups;

    public ViewPagerTabsAdapter(FragmentManager fm, Activity activity) {
        super(fm);
        DBClass db = new DBClass(activity);
        // First start: the all-channels group, then the numbered groups with their default names.
        if (db.getAllGroups().isEmpty()) {
            db.addGroupInfoToDB(new DBGroupClass(ALL_CHANNELS_GROUP, ALL_CHANNELS_GROUP, ""));
            String[] names = activity.getResources().getStringArray(R.array.group_id_spinner);
            for (int i = 0; i < names.length; i++) {
                db.addGroupInfoToDB(new DBGroupClass(String.valueOf(i + 1), names[i], ""));
            }
        }
        mGroups = db.getAllGroups();
        for (int i = 0; i < mGroups.size(); i++) {
            mFragments.add(new MonitorGroupFragment().setmDBGroupFragmentClass(mGroups.get(i), mFragments));
        }
    }

    @Override
    public Fragment getItem(int index) {
        return mFragments.get(index);
    }

    @Override
    public int getCount() {
        return mFragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return mGroups.get(position).getmName();
    }

    public DBGroupClass getGroup(int position) {
        return mGroups.get(position);
    }
}
