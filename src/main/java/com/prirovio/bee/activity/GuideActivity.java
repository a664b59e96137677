/*
 * Shows a three-page swipeable guide: one ViewPager whose adapter serves fragments from a fixed
 * array built together with the activity.
 */
package com.prirovio.bee.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;

import com.prirovio.bee.R;
import com.prirovio.bee.fragment.OneFragment;
import com.prirovio.bee.fragment.ThreeFragment;
import com.prirovio.bee.fragment.TwoFragment;

/**
 * 首次启动的引导页，三页滑动，最后一页进入主界面
 */
public class GuideActivity extends AppCompatActivity {

    /**
     * One instance per page; a pager position from 0 to 2 is the array index, so adding a page
     * here also raises getCount.
     */
    private final Fragment[] fragments = {new OneFragment(), new TwoFragment(), new ThreeFragment()};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guide);
        ViewPager pager = (ViewPager) findViewById(R.id.guide_pager);
        // FragmentPagerAdapter calls getItem only for a position that its fragment manager has no
        // fragment for yet.
        pager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return fragments[position];
            }

            @Override
            public int getCount() {
                return fragments.length;
            }
        });
    }
}
