/*
 * Configures the app's Glide instance. applyOptions sets default request options and picks cache
 * sizes according to whether the device is a TV. registerComponents routes URL fetches through the
 * app's OkHttp client and adds the Post loader.
 */
package com.pelneto.images;

import android.content.Context;

import com.bumptech.glide.Registry;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy;
import com.pelneto.cards.DeviceProfile;
import com.pelneto.data.Post;
import com.pelneto.net.RequestExecutor;

import java.io.InputStream;

public class PelnetoGlide extends com.bumptech.glide.module.AppGlideModule {

  @Override
  public void applyOptions(Context ctx, com.bumptech.glide.GlideBuilder builder) {
    super.applyOptions(ctx, builder);
    // AT_LEAST decodes an image no smaller than the target size, and DATA disk caching keeps the
    // fetched source bytes rather than transformed results.
    builder.setDefaultRequestOptions(
        new com.bumptech.glide.request.RequestOptions()
            .downsample(DownsampleStrategy.AT_LEAST)
            .format(com.bumptech.glide.load.DecodeFormat.PREFER_RGB_565) // half the memory
            .diskCacheStrategy(DiskCacheStrategy.DATA)
            .useAnimationPool(true));

    if (DeviceProfile.getInstance().isTv()) {
      // smaller memory/disk cache on tv.
      builder.setMemoryCache(new com.bumptech.glide.load.engine.cache.LruResourceCache(512 * 1024));
      // On TV, the memory cache gets 512*1024 = 524,288 bytes, the bitmap pool three times that
      // (1,572,864 bytes), and the disk cache 20 MiB.
      builder.setBitmapPool(new com.bumptech.glide.load.engine.bitmap_recycle.LruBitmapPool(3 * 512 * 1024));

      final long DISK_CACHE_SIZE_BYTES = 20 * 1024 * 1024; // 20Mg Disk Cache
      builder.setDiskCache(new com.bumptech.glide.load.engine.cache.InternalCacheDiskCacheFactory(ctx, (int) DISK_CACHE_SIZE_BYTES)); // disk
    } else {
      final long MEMORY_CACHE_SIZE_BYTES = 10 * 1024 * 1024; // 10 Mg mem cache
      final long DISK_CACHE_SIZE_BYTES = 50 * 1024 * 1024; // 50Mg Disk Cache
      // On other devices, the memory cache and bitmap pool each get 10,485,760 bytes.
      builder.setMemoryCache(new com.bumptech.glide.load.engine.cache.LruResourceCache(MEMORY_CACHE_SIZE_BYTES)); // memory cache
      builder.setBitmapPool(new com.bumptech.glide.load.engine.bitmap_recycle.LruBitmapPool(MEMORY_CACHE_SIZE_BYTES));
      builder.setDiskCache(new com.bumptech.glide.load.engine.cache.InternalCacheDiskCacheFactory(ctx, (int) DISK_CACHE_SIZE_BYTES)); // disk
    }
  }

  @Override
  public void registerComponents(Context ctx, com.bumptech.glide.Glide glide, Registry registry) {
    try {
      com.bumptech.glide.integration.okhttp3.OkHttpUrlLoader.Factory factory =
          new com.bumptech.glide.integration.okhttp3.OkHttpUrlLoader.Factory(RequestExecutor.getBaseClient());
      // The replacement comes first. If building or registering it throws, the Post loader is
      // never appended, and the error is only printed.
      glide.getRegistry().replace(com.bumptech.glide.load.model.GlideUrl.class, InputStream.class, factory);
      glide.getRegistry().append(Post.class, InputStream.class, new NStoryLoader.Factory());
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  @Override
  public boolean isManifestParsingEnabled() {
    // Glide skips scanning the app manifest for older-style modules.
    return false;
  }
}
