/*
 * Stand-in for the youth Banner 1.x library (com.youth.banner, not served by any registry):
 * told which page of a Banner was tapped.
 */
package com.youth.banner.listener;

public interface OnBannerListener {
    void OnBannerClick(int position);
}
