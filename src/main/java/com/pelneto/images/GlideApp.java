/*
 * Static shortcuts that pass straight to Glide and cast the request manager to GlideRequests; the
 * private constructor means the class has no instances.
 */
package com.pelneto.images;

import android.content.Context;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.bumptech.glide.Glide;

/**
 * Generated-API entry point (the GlideApp shape of Glide 4.11): the same calls as {@link Glide},
 * typed to the app's {@link GlideRequests}.
 */
public final class GlideApp {

  private GlideApp() {
  }

  public static Glide get(Context context) {
    return Glide.get(context);
  }

  public static GlideRequests with(Context context) {
    // The cast holds only when Glide is set up to build GlideRequests; otherwise it throws
    // ClassCastException.
    return (GlideRequests) Glide.with(context);
  }

  public static GlideRequests with(FragmentActivity activity) {
    return (GlideRequests) Glide.with(activity);
  }

  public static GlideRequests with(View view) {
    return (GlideRequests) Glide.with(view);
  }
}
