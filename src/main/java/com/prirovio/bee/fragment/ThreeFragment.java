/*
 * Guide page whose enter button starts MainActivity and finishes the host activity. Every click
 * routed to this fragment does the same, whichever view was tapped.
 */
package com.prirovio.bee.fragment;

import android.content.Intent;
import android.view.View;

import com.prirovio.bee.R;
import com.prirovio.bee.activity.MainActivity;
import com.prirovio.bee.base.BaseFragment;

public class ThreeFragment extends BaseFragment {
    @Override
    protected void setLayout() {
        // Looks up tv_enter in the activity's view tree, which contains this fragment's inflated
        // layout by the time onActivityCreated runs.
        getActivity().findViewById(R.id.tv_enter).setOnClickListener(this);
    }

    @Override
    protected void onViewClick(View v) {
        super.onViewClick(v);
        startActivity(new Intent(getActivity(), MainActivity.class));
        getActivity().finish();
    }

    @Override
    protected int getLayout() {
        return R.layout.fragment_guide_three;
    }
}
