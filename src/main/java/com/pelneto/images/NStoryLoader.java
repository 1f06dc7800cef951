/*
 * Lets Glide load a Post directly. The loader maps a post to the scaled URL of its first item and
 * hands that URL to the GlideUrl stream loader, with resolved URLs kept in a cache the factory
 * shares among the loaders it builds.
 */
package com.pelneto.images;

import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.ModelCache;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;
import com.bumptech.glide.load.model.MultiModelLoaderFactory;
import com.pelneto.data.Post;
import com.pelneto.util.ListUtils;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class NStoryLoader extends com.bumptech.glide.load.model.stream.BaseGlideUrlLoader<Post> {

  public NStoryLoader(ModelLoader<GlideUrl, InputStream> concreteLoader, ModelCache<Post, GlideUrl> modelCache) {
    super(concreteLoader, modelCache);
  }

  @Override
  protected String getUrl(Post model, int width, int height, Options options) {
    // A null post, or a post with no items, gives null, after which the base loader yields no load
    // data for it.
    if (model != null && ListUtils.isNotEmpty(model.getItems())) {
      return model.getItems().get(0).getScaledUrl();
    }
    return null;
  }

  @Override
  protected List<String> getAlternateUrls(Post model, int width, int height, Options options) {
    // Holds at most one entry, the same URL getUrl returns. The list is empty rather than null
    // when there are no items.
    List<String> urls = new ArrayList<>();
    if (model != null && ListUtils.isNotEmpty(model.getItems())) {
      urls.add(model.getItems().get(0).getScaledUrl());
    }
    return urls;
  }

  @Override
  public boolean handles(Post model) {
    return true;
  }

  public static class Factory implements ModelLoaderFactory<Post, InputStream> {
    /**
     * URL cache shared by all loaders from this factory, with the library's default entry count.
     */
    private final ModelCache<Post, GlideUrl> cache = new ModelCache<>();

    @Override
    public ModelLoader<Post, InputStream> build(MultiModelLoaderFactory multiFactory) {
      // The concrete loader comes from the registry, where PelnetoGlide puts its OkHttp-backed
      // GlideUrl loader.
      return new NStoryLoader(multiFactory.build(GlideUrl.class, InputStream.class), cache);
    }

    @Override
    public void teardown() {
      // Do nothing.
    }
  }
}
