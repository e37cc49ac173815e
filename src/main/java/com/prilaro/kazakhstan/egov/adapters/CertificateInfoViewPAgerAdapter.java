/*
 * Serves three fixed pages that are the ViewPager's own child views, captured in the constructor.
 * instantiateItem attaches a page to the container only when its screen id is not already found
 * there. It returns the page view itself as the key, which isViewFromObject compares by identity.
 */
package com.prilaro.kazakhstan.egov.adapters;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;

import com.prilaro.kazakhstan.egov.R;

import java.util.ArrayList;

public class CertificateInfoViewPAgerAdapter extends PagerAdapter {
    private Context mContext;
    private ArrayList<View> mViews;

    public CertificateInfoViewPAgerAdapter(Context c, ViewPager viewPager) {
        mContext = c;
        mViews = new ArrayList<View>();
        // Children are taken in layout order, so indexes 0, 1 and 2 must be the views with ids
        // screen1, screen2 and screen3.
        for (int i = 0; i < viewPager.getChildCount(); i++) {
            mViews.add(i, viewPager.getChildAt(i));
        }
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        int resId = 0;
        switch (position) {
            case 0:
                if (container.findViewById(R.id.screen1) == null) {
                    container.addView(mViews.get(position));
                }
                resId = R.id.screen1;
                break;
            case 1:
                if (container.findViewById(R.id.screen2) == null) {
                    container.addView(mViews.get(position));
                }
                resId = R.id.screen2;
                break;
            case 2:
                if (container.findViewById(R.id.screen3) == null) {
                    container.addView(mViews.get(position));
                }
                resId = R.id.screen3;
                break;
        }
        return container.findViewById(resId);
    }

    @Override
    public int getCount() {
        return 3;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Each page must be a ScrollView, or this cast throws ClassCastException.
        ScrollView view = (ScrollView) object;
        container.removeView(view);
    }
}
