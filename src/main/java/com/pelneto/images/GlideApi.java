package com.pelneto.images;

import android.content.Context;
import android.view.View;

/**
 * Static entry points returning the app's GlideRequests subclass.
 */
public final class GlideApi {

  public static com.bumptech.glide.c_2 with(Context ctx) {
    return com.bumptech.glide.c_2.a(ctx);
  }

  public static GlideRequests getRequestManager(Context ctx) {
    return (GlideRequests) com.bumptech.glide.c_2.d(ctx);
  }

  public static GlideRequests with(androidx.fragment.app.c_2 ctx) {
    return (GlideRequests) com.bumptech.glide.c_2.a(ctx);
  }

  public static GlideRequests with(View view) {
    return (GlideRequests) com.bumptech.glide.c_2.a(view);
  }

}
