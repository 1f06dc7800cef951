/*
 * Provides static entry points that fetch Glide's request manager for a context, activity or view
 * and cast it to GlideRequests. The cast throws unless Glide builds managers of that class.
 */
package com.pelneto.images;

import android.content.Context;
import android.view.View;

public final class GlideApi {

  public static GlideRequests with(Context ctx) {
    return (GlideRequests) com.bumptech.glide.Glide.with(ctx);
  }

  public static GlideRequests getRequestManager(Context ctx) {
    return (GlideRequests) com.bumptech.glide.Glide.with(ctx);
  }

  public static GlideRequests with(androidx.fragment.app.FragmentActivity ctx) {
    return (GlideRequests) com.bumptech.glide.Glide.with(ctx);
  }

  public static GlideRequests with(View view) {
    return (GlideRequests) com.bumptech.glide.Glide.with(view);
  }

}
