/*
 * Modal loading dialog that shows a spinning image. onCreate inflates the dialog_loading layout,
 * starts the loading animation on its image and sets the layout's dialog_view container as the
 * content at full size. It is made non-cancelable, so the user cannot dismiss it with back; code
 * has to dismiss it.
 */
package com.quavinix.sdk.common;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.quavinix.sdk.wmwtongue.R;

public class LoadingDialog extends Dialog {

    Context context;
    private ImageView loadingImage;
    private Animation loadingAnim;

    /**
     * The theme is passed straight to Dialog; the context is kept for inflating and loading the
     * animation in onCreate.
     */
    public LoadingDialog(Context context, int theme) {
        super(context, theme);
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View v = inflater.inflate(R.layout.dialog_loading, null);
        // Only the inner dialog_view container becomes the content, not the inflated root view.
        LinearLayout layout = (LinearLayout) v.findViewById(R.id.dialog_view);
        loadingImage = (ImageView) v.findViewById(R.id.img);
        loadingAnim = AnimationUtils.loadAnimation(context, R.anim.loading_animation);
        loadingImage.startAnimation(loadingAnim);
        this.setCancelable(false);
        this.setContentView(layout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
    }

}
