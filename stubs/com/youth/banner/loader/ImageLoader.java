/*
 * Stand-in for the youth Banner 1.x library (com.youth.banner, not served by any registry):
 * a page loader whose pages are plain ImageViews; subclasses fill them in displayImage.
 */
package com.youth.banner.loader;

import android.content.Context;
import android.widget.ImageView;

public abstract class ImageLoader implements ImageLoaderInterface<ImageView> {
    @Override
    public ImageView createImageView(Context context) {
        return new ImageView(context);
    }
}
