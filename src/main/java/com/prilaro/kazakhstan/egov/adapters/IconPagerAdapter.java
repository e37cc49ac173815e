package com.prilaro.kazakhstan.egov.adapters;

/**
 * Интерфейс переключающейся иконки для ICS pager
 */
public interface IconPagerAdapter {
    /**
     * Get icon representing the page at <code>index</code> in the adapter.
     */
    int getIconResId(int index);

    /**
     * Number of pages. getIconResId is called with an index below this.
     */
    int getCount();
}
