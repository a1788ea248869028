/*
 * A small stand-in for the PhotoView library's PhotoView (com.github.chrisbanes.photoview),
 * written from the app's calls: the app inflates it from layouts (lightbox_cat_exemplo, imgExemplo)
 * and only calls setImageResource(int), which the platform ImageView provides. No pinch zoom.
 */
package com.github.chrisbanes.photoview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class PhotoView extends ImageView {

    public PhotoView(Context context) {
        super(context);
    }

    public PhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PhotoView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
