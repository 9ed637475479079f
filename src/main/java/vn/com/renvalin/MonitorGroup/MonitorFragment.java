package vn.com.renvalin.MonitorGroup;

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
import vn.com.renvalin.plcapp.ViewPagerTabsAdapter;

/**
 * This is the Monitor View Fragment
 * It contents with tab view slidding with multi-views
 * It also have page switch listener for updating the View.
 * */
public class MonitorFragment extends Fragment implements ViewPager.OnPageChangeListener {

    /**
     * Static so other classes can read the current tab. It is 0 until the first page change.
     */
    public static int selectedPageID = 0;
    private ViewPagerTabsAdapter mTabsPagerAdapter;
    private SlidingTabLayout mSlidingTabLayout;
    private ViewPager mViewPager;

    /**
     * Static flag that MonitorGroupFragment reads to skip reloads while the pager is being
     * dragged.
     */
    public static boolean mIsViewPagerScrolling = false;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Monitor Fragment, the tabs use the child fragment manager
        mTabsPagerAdapter = new ViewPagerTabsAdapter(getChildFragmentManager(), getActivity());
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View v = LayoutInflater.from(getActivity()).inflate(R.layout.monitor_layout_fragment, null);

        mViewPager = (ViewPager) v.findViewById(R.id.pager);
        mViewPager.addOnPageChangeListener(this);
        mViewPager.setAdapter(mTabsPagerAdapter);

        mSlidingTabLayout = (SlidingTabLayout) v.findViewById(R.id.sliding_tabs);
        mSlidingTabLayout.setViewPager(mViewPager);
        mSlidingTabLayout.setBackgroundColor(Color.parseColor("#4CAF50"));
        mSlidingTabLayout.setOnItemsLongClickListenner(getActivity(), mTabsPagerAdapter);
        return v;
    }


    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        selectedPageID = position;
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        // SETTLING leaves the flag unchanged, so it stays true until the pager comes to rest.
        if (state == ViewPager.SCROLL_STATE_DRAGGING) {
            mIsViewPagerScrolling = true;
        } else if (state == ViewPager.SCROLL_STATE_IDLE) {
            mIsViewPagerScrolling = false;
        }
    }
}
