package com.prilaro.kazakhstan.egov.fragment.activation;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.prilaro.kazakhstan.egov.R;
import com.prilaro.kazakhstan.egov.adapters.activation.LoginCertificateAdapter;
import com.prilaro.kazakhstan.egov.fragment.BaseFragment;

/**
 * Pager with the login page (0) and the EDS page (1). The "goToEds" argument opens the EDS page.
 * The pages block sliding through blockSlide while a request runs.
 */
public class LoginCertificateSwitcherFragment extends BaseFragment {

    private static final int EDS_PAGE = 1;
    private boolean mSlideBlocked;

    public static LoginCertificateSwitcherFragment newInstance() {
        return new LoginCertificateSwitcherFragment();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        ViewPager pager = new ViewPager(getActivity()) {
            @Override
            public boolean onInterceptTouchEvent(MotionEvent ev) {
                return !mSlideBlocked && super.onInterceptTouchEvent(ev);
            }

            @Override
            public boolean onTouchEvent(MotionEvent ev) {
                return !mSlideBlocked && super.onTouchEvent(ev);
            }
        };
        // The pages are added to this id, so it must be a fixed resource id.
        pager.setId(R.id.login_certificate_pager);
        pager.setAdapter(new LoginCertificateAdapter(getChildFragmentManager(), getActivity()));
        if (savedInstanceState == null && getArguments() != null && getArguments().getBoolean("goToEds")) {
            pager.setCurrentItem(EDS_PAGE);
        }
        return pager;
    }

    public void blockSlide(boolean block) {
        mSlideBlocked = block;
    }

    /**
     * EDSFragment starts the file chooser on this fragment, so the result is passed to the pages.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        for (Fragment page : getChildFragmentManager().getFragments()) {
            if (page != null) {
                page.onActivityResult(requestCode, resultCode, data);
            }
        }
    }
}
