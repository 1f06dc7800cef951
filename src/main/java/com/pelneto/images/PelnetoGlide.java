package com.pelneto.images;

import android.content.Context;

import com.bumptech.glide.Registry;
import com.bumptech.glide.load.engine.j;
import com.bumptech.glide.load.p.d.m;
import com.pelneto.cards.DeviceProfile;
import com.pelneto.data.Post;
import com.pelneto.net.RequestExecutor;

import java.io.InputStream;

/**
 * Glide module: sets default decode options and sizes caches per device type, then registers the
 * OkHttp and Post loaders.
 */
public class PelnetoGlide extends com.bumptech.glide.p.a {

  @Override
  public void a(Context ctx, com.bumptech.glide.d_2 builder) {
    super.a(ctx, builder);
    builder.a(
        new com.bumptech.glide.r.h_2()
            .a(m.a)
            .a(com.bumptech.glide.load.b.PREFER_RGB_565) // half the memory
            .a(j.c)
            .b(true));

    // TV: 512 KB memory cache, 1.5 MB pool, 20 MB disk; other devices 10 MB, 10 MB, 50 MB.
    if (DeviceProfile.getInstance().isTv()) {
      // smaller memory/disk cache on tv.
      builder.a(new com.bumptech.glide.load.engine.a0.g_2(512 * 1024));
      builder.a(new com.bumptech.glide.load.engine.z.k(3 * 512 * 1024));

      final long DISK_CACHE_SIZE_BYTES = 20 * 1024 * 1024; // 20Mg Disk Cache
      // The int cast is fine while the size stays under 2 GB.
      builder.a(new com.bumptech.glide.load.engine.a0.f_2(ctx, (int) DISK_CACHE_SIZE_BYTES)); // disk
    } else {
      final long MEMORY_CACHE_SIZE_BYTES = 10 * 1024 * 1024; // 10 Mg mem cache
      final long DISK_CACHE_SIZE_BYTES = 50 * 1024 * 1024; // 50Mg Disk Cache
      builder.a(new com.bumptech.glide.load.engine.a0.g_2(MEMORY_CACHE_SIZE_BYTES)); // memory cache
      builder.a(new com.bumptech.glide.load.engine.z.k(MEMORY_CACHE_SIZE_BYTES));
      builder.a(new com.bumptech.glide.load.engine.a0.f_2(ctx, (int) DISK_CACHE_SIZE_BYTES)); // disk
    }
  }

  @Override
  public void a(Context ctx, com.bumptech.glide.c_2 glide, Registry registry) {
    // A registration failure is only logged; images then load through the default loaders.
    try {
      com.bumptech.glide.integration.okhttp3.c_2.a factory =
          new com.bumptech.glide.integration.okhttp3.c_2.a(RequestExecutor.getBaseClient());
      glide.g().b(com.bumptech.glide.load.o.g_2.class, InputStream.class, factory);
      glide.g().a(Post.class, InputStream.class, new NStoryLoader.Factory());
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  @Override
  public boolean a() {
    return false;
  }
}
