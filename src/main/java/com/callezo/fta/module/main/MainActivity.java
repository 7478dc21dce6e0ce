/*
 * Holds the two page fragments in a list that backs a FragmentPagerAdapter, with the left page at
 * index 0 and the right page at 1. A page-change listener compares each newly selected page with
 * the kept RightFragment instance and calls showOverlay on it.
 */
package com.callezo.fta.module.main;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;

import butterknife.BindView;

import com.callezo.fta.R;
import com.callezo.fta.module.left.LeftFragment;
import com.callezo.fta.module.right.RightFragment;
import com.callezo.library.module.BaseActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's start: its pages side by side in a ViewPager.
 */
public class MainActivity extends BaseActivity {

    @BindView(R.id.vp_main)
    ViewPager vpMain;

    private final List<Fragment> fragments = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        fragments.add(new LeftFragment());
        // Kept in a final local so the listener can compare pages by identity and call it.
        final RightFragment rightFragment = new RightFragment();
        fragments.add(rightFragment);
        vpMain.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return fragments.get(position);
            }

            @Override
            public int getCount() {
                return fragments.size();
            }
        });
        // the right page shows its first-run overlay when it is first shown (it keeps the flag itself)
        vpMain.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // onPageSelected fires on a change of page, not for the page first shown. Nothing
                // is called until the user moves to the right page, and each later visit calls
                // showOverlay again.
                if (fragments.get(position) == rightFragment) {
                    rightFragment.showOverlay();
                }
            }
        });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_main;
    }
}
