/*
 * One static helper that wraps a bitmap in a BitmapDrawable tied to the context's resources and
 * sets it on the image view.
 */
package com.pelneto.model.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

/**
 * Puts a decoded bitmap into a card's image view, scaled for the screen's density.
 */
public class ViewBitmapHelper {

    public static void setImageBitmap(ImageView imageView, Context context, Bitmap bitmap) {
        imageView.setImageDrawable(new BitmapDrawable(context.getResources(), bitmap));
    }
}
