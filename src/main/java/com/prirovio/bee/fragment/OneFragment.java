/*
 * Guide page showing fragment_guide_one, with no views wired after the activity is created.
 */
package com.prirovio.bee.fragment;

import com.prirovio.bee.R;
import com.prirovio.bee.base.BaseFragment;

public class OneFragment extends BaseFragment {


    @Override
    protected int getLayout() {
        return R.layout.fragment_guide_one;
    }

    @Override
    protected void setLayout() {

    }
}
