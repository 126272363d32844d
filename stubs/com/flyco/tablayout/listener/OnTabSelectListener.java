/*
 * Stand-in for FlycoTabLayout (com.flyco.tablayout, not served by any registry):
 * told when the user taps a tab of CommonTabLayout.
 */
package com.flyco.tablayout.listener;

public interface OnTabSelectListener {
    void onTabSelect(int position);

    void onTabReselect(int position);
}
