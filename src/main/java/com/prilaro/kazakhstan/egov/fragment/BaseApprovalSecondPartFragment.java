/*
 * Gives approval second-part fragments one way to be built with their arguments: a subclass
 * returns a bare fragment from the abstract newInstance, and the public newInstance stores the
 * service code, process id and extra data in its arguments.
 */
package com.prilaro.kazakhstan.egov.fragment;

import android.os.Bundle;

import com.prilaro.kazakhstan.egov.activity.ApprovalSecondPartActivity;

import java.io.Serializable;

public abstract class BaseApprovalSecondPartFragment extends BaseFragment {
    /**
     * The values travel in the arguments under ApprovalSecondPartActivity's keys.
     */
    public BaseFragment newInstance(String serviceCode, long processId, Serializable additionalData) {
        // Called on an existing instance; the fragment it returns, not this object, receives the
        // arguments.
        BaseFragment fragment = this.newInstance();
        Bundle args = new Bundle();
        args.putString(ApprovalSecondPartActivity.DATA_SERVICE_CODE, serviceCode);
        args.putLong(ApprovalSecondPartActivity.DATA_PROCESS_ID, processId);
        args.putSerializable(ApprovalSecondPartActivity.DATA_EXTRA, additionalData);
        fragment.setArguments(args);
        return fragment;
    }

    protected abstract BaseFragment newInstance();
}
