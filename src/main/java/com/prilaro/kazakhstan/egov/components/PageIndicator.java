/*
 * Contract for an indicator bound to a ViewPager that receives its page changes and can pass them
 * on to another listener.
 */
package com.prilaro.kazakhstan.egov.components;

import android.support.v4.view.ViewPager;

public interface PageIndicator extends ViewPager.OnPageChangeListener {
    
    public void setViewPager(ViewPager view);
    public void setViewPager(ViewPager view, int tarif);

    public void setCurrentItem(int item);
    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener);
    
    public void notifyDataSetChanged();
}
