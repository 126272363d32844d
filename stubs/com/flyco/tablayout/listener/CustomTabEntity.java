/*
 * Stand-in for FlycoTabLayout (com.flyco.tablayout, not served by any registry):
 * what a tab of CommonTabLayout shows.
 */
package com.flyco.tablayout.listener;

public interface CustomTabEntity {
    String getTabTitle();

    int getTabSelectedIcon();

    int getTabUnselectedIcon();
}
