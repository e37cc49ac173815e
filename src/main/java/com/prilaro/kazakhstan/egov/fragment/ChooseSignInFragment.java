package com.prilaro.kazakhstan.egov.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.prilaro.kazakhstan.egov.R;
import com.prilaro.kazakhstan.egov.activity.ActivationActivity;
import com.prilaro.kazakhstan.egov.utils.SharedPreferencesUtils;

/**
 * Lets the user choose between signing in with login and password or with an EDS certificate.
 * The choice is stored, and the matching step opens in ActivationActivity.
 */
public class ChooseSignInFragment extends BaseFragment implements View.OnClickListener {

    /**
     * The names are stored in preferences and read back with valueOf, so they must not change.
     */
    public enum SignInProcess {
        SIGN_WITH_LOGIN, SIGN_WITH_EDS
    }

    public static ChooseSignInFragment newInstance() {
        return new ChooseSignInFragment();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_choose_sign_in, container, false);
        v.findViewById(R.id.choose_sign_in_login).setOnClickListener(this);
        v.findViewById(R.id.choose_sign_in_eds).setOnClickListener(this);
        return v;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.choose_sign_in_login:
                SharedPreferencesUtils.setSignInProcess(getActivity(), SignInProcess.SIGN_WITH_LOGIN);
                ((ActivationActivity) getActivity()).goToStep(ActivationActivity.SignInWithLogin);
                break;
            case R.id.choose_sign_in_eds:
                SharedPreferencesUtils.setSignInProcess(getActivity(), SignInProcess.SIGN_WITH_EDS);
                ((ActivationActivity) getActivity()).goToStep(ActivationActivity.SignInWithEDS);
                break;
        }
    }
}
