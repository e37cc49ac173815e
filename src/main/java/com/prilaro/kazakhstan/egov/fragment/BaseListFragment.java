/*
 * List fragment base that, on start, sets the action bar title from the arguments' title string
 * when one is present, and otherwise from getActionBarTitle.
 */
package com.prilaro.kazakhstan.egov.fragment;

import android.support.v4.app.ListFragment;
import android.support.v7.app.ActionBarActivity;

import com.prilaro.kazakhstan.egov.activity.BaseActivity;
import com.prilaro.kazakhstan.egov.utils.ExtrasUtils;

public abstract class BaseListFragment extends ListFragment {

    public String getActionBarTitle() {
        return null;
    }

    @Override
    public void onStart() {
        super.onStart();
        // The fallback does not check the activity type or the action bar, so the host must be an
        // ActionBarActivity that has a support action bar.
        if (hasTitleInBundle()) {
            updateTitle();
        }
        else {
            ((ActionBarActivity) getActivity()).getSupportActionBar().setTitle(getActionBarTitle());
        }
    }

    public boolean hasTitleInBundle() {
        return !(getArguments() == null || getArguments().getString(ExtrasUtils.EXTRA_ACTIONBAR_TITLE) == null);
    }

    private void updateTitle() {
        ((BaseActivity) getActivity()).getSupportActionBar().setTitle(getArguments().getString(ExtrasUtils.EXTRA_ACTIONBAR_TITLE));
    }
}
