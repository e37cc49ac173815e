package com.prilaro.kazakhstan.egov.fragment;

import java.io.Serializable;

public abstract class BaseApprovalSecondPartFragment extends BaseFragment {
    public BaseFragment newInstance(String serviceCode, long processId, Serializable additionalData) {
        BaseFragment fragment = this.newInstance();
        return fragment;
    }

    /**
     * Subclasses supply the fragment that the three-argument factory returns.
     */
    protected abstract BaseFragment newInstance();
}
