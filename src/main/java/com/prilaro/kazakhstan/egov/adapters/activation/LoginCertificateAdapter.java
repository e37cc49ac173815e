/*
 * Supplies a pager with two fixed pages, a login page at index 0 and an EDS page at index 1. Both
 * fragments are created once, in the constructor.
 */
package com.prilaro.kazakhstan.egov.adapters.activation;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.prilaro.kazakhstan.egov.fragment.activation.EDSFragment;
import com.prilaro.kazakhstan.egov.fragment.activation.LoginFragment;

import java.util.ArrayList;

public class LoginCertificateAdapter extends FragmentStatePagerAdapter {

    private ArrayList<Fragment> mFragments;
    private Context mContext;
    private boolean mShowTitles;

    public LoginCertificateAdapter(FragmentManager fm, Context context) {
        super(fm);
        mContext = context;
        mShowTitles = true;
        // Insertion order fixes the page positions. getItem hands back these same instances
        // instead of creating new fragments, and getCount stays at two.
        mFragments = new ArrayList<>();
        mFragments.add(LoginFragment.newInstance());
        mFragments.add(EDSFragment.newInstance());
    }

    @Override
    public Fragment getItem(int pos) {
        return mFragments.get(pos);
    }

    @Override
    public int getCount() {
        return mFragments.size();
    }

    public void removeTitles(){
        mShowTitles = false;
    }

}
