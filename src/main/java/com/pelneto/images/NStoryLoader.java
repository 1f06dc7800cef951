package com.pelneto.images;

import com.bumptech.glide.load.i_2;
import com.bumptech.glide.load.o.g_2;
import com.bumptech.glide.load.o.m;
import com.bumptech.glide.load.o.n;
import com.bumptech.glide.load.o.o;
import com.bumptech.glide.load.o.r;
import com.pelneto.data.Post;
import com.pelneto.util.ListUtils;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Turns a Post into an image URL: the scaled URL of its first item.
 */
public class NStoryLoader extends com.bumptech.glide.load.o.y.a<Post> {

  public NStoryLoader(n<g_2, InputStream> concreteLoader, m<Post, g_2> modelCache) {
    super(concreteLoader, modelCache);
  }

  @Override
  protected String d(Post model, int width, int height, i_2 options) {
    // A null post or one with no items yields null and an empty alternate-URL list.
    if (model != null && ListUtils.isNotEmpty(model.getItems())) {
      return model.getItems().get(0).getScaledUrl();
    }
    return null;
  }

  @Override
  protected List<String> b(Post model, int width, int height, i_2 options) {
    List<String> urls = new ArrayList<>();
    if (model != null && ListUtils.isNotEmpty(model.getItems())) {
      urls.add(model.getItems().get(0).getScaledUrl());
    }
    return urls;
  }

  /**
   * Accepts every Post, even ones with no items.
   */
  @Override
  public boolean a(Post model) {
    return true;
  }

  public static class Factory implements o<Post, InputStream> {
    /**
     * URL cache shared by all loaders from this factory, sized 104857600 (100 x 1024 x 1024).
     */
    private final m<Post, g_2> cache = new m<>(104857600L);

    @Override
    public n<Post, InputStream> a(r multiFactory) {
      return new NStoryLoader(multiFactory.a(g_2.class, InputStream.class), cache);
    }

    @Override
    public void a() {
      // Do nothing.
    }
  }
}
