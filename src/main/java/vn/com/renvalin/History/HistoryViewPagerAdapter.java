/*
 * Supplies a two-page pager: a chart fragment and a chart-setting fragment. The constructor
 * creates both fragments once and keeps them in a list. getItem and getCount read that list by
 * position, and getPageTitle returns the matching tab name in upper case for the default locale.
 */
package vn.com.renvalin.History;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class HistoryViewPagerAdapter extends FragmentStatePagerAdapter {

	// Tag-name of tabs
	private String page1Name = "Chart";
	private String page2Name = "Chart Setting";
	private List<Fragment> mFragments = new ArrayList<Fragment>();
	private Activity mActivity;
	
	public HistoryViewPagerAdapter(FragmentManager fm, Activity activity) {
		super(fm);
		mActivity = activity;
		mFragments.add(new HistoryChartFragment());
		mFragments.add(new HistoryChartSettingFragment());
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
		Locale l = Locale.getDefault();
		CharSequence Title = null;
		// Only positions 0 and 1 have names; any other position returns a null title.
		switch (position) {
		case 0:
			Title = page1Name.toUpperCase(l);
			break;
		case 1:
			Title = page2Name.toUpperCase(l);
			break;
		default:
			break;
		}
		return Title;
	}

}
