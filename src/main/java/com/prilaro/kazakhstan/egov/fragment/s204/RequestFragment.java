package com.prilaro.kazakhstan.egov.fragment.s204;

import android.os.Bundle;

import com.prilaro.kazakhstan.egov.utils.constants.ServicePrefixEnum;

/**
 * Request fragment for service 2.04. It uses the form of its sibling service 2.03 (applicant and
 * spouse data, with the state fee) under its own prefix.
 */
public class RequestFragment extends com.prilaro.kazakhstan.egov.fragment.s203.RequestFragment {

    public static RequestFragment newInstance(Bundle b) {
        RequestFragment fragment = new RequestFragment();
        fragment.setArguments(b);
        return fragment;
    }

    @Override
    public String getServicePrefix() {
        return ServicePrefixEnum.P2_04.get();
    }
}
