/*
 * Hosts the history pages in a ViewPager with a sliding tab strip. The pages come from a
 * HistoryViewPagerAdapter built on the child fragment manager, so they are nested inside this
 * fragment. As a page listener, it tells the chart page to check for a changed channel selection
 * whenever that page is selected.
 */
package vn.com.renvalin.History;

import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import vn.com.renvalin.plcapp.R;
import vn.com.renvalin.plcapp.SlidingTabLayout;

public class HistoryFragment extends Fragment implements ViewPager.OnPageChangeListener {

    private SlidingTabLayout mSlidingTabLayout;
    private ViewPager mViewPager;
    private HistoryViewPagerAdapter mTabsPagerAdapter;

    private final int CHART_FRAGMENT_POSITION = 0;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The adapter is created once per fragment instance and attached again each time the view
        // is rebuilt in onCreateView.
        mTabsPagerAdapter = new HistoryViewPagerAdapter(getChildFragmentManager(), getActivity());
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Uses the monitor layout, which must contain the pager and sliding_tabs views.
        View v = LayoutInflater.from(getActivity()).inflate(R.layout.monitor_layout_fragment, null);

        mViewPager = (ViewPager) v.findViewById(R.id.pager);
        mViewPager.setAdapter(mTabsPagerAdapter);
        mViewPager.addOnPageChangeListener(this);

        mSlidingTabLayout = (SlidingTabLayout) v.findViewById(R.id.sliding_tabs);
        // The pager has its adapter before the tab strip is attached to it.
        mSlidingTabLayout.setViewPager(mViewPager);
        mSlidingTabLayout.setBackgroundColor(Color.parseColor("#4CAF50"));
        return v;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // On entering the chart tab, the chart checks whether the channel selection changed in
        // settings and offers a refresh. instantiateItem gives the page the pager shows, which
        // after a recreated screen is a restored fragment, not the adapter's own.
        Object page = mTabsPagerAdapter.instantiateItem(mViewPager, position);
        // Any other page, such as the settings list, is left alone.
        if (page instanceof HistoryChartFragment) {
            ((HistoryChartFragment) page).setRefreshButtonVisible();
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }
}
