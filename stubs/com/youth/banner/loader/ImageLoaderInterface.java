/*
 * Stand-in for the youth Banner 1.x library (com.youth.banner, not served by any registry):
 * makes and fills the view of one banner page.
 */
package com.youth.banner.loader;

import android.content.Context;
import android.view.View;

public interface ImageLoaderInterface<T extends View> {
    void displayImage(Context context, Object path, T imageView);

    T createImageView(Context context);
}
