/*
 * Base for fragments that inflate the layout id given by the subclass in onCreateView, then call
 * the subclass's setLayout from onActivityCreated, so views looked up there already exist. Clicks
 * on any view that registers this fragment as its listener pass through onClick to the overridable
 * onViewClick. When the fragment becomes visible to the user, isVisible is set and loadView runs.
 */
package com.prirovio.bee.base;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

public abstract class BaseFragment extends Fragment implements View.OnClickListener {

    private String TAG = "BaseFragment";

    /**
     * Set to true on the first visible hint and never set back to false in this class.
     */
    protected boolean isVisible = false;

    protected abstract int getLayout();

    protected abstract void setLayout();

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setLayout();
    }

    protected void loadView() {
    }

    protected void onViewClick(View v) {
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Passing false for attachToRoot leaves adding the view to the container to the fragment
        // machinery.
        return inflater.inflate(getLayout(), container, false);
    }

    @Override
    public void onClick(View v) {
        onViewClick(v);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            isVisible = true;
            loadView();
        }
    }

    protected void toast(String message) {
        Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();

    }
}
