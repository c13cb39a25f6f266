/*
 * Glide module that leaves the builder options unchanged and replaces the loader for GlideUrl to
 * InputStream with one backed by OkHttp. Because that OkHttp client carries a ProgressInterceptor,
 * every URL image Glide fetches passes through the interceptor.
 */
package com.wellebex.imageacquisition.mutilimagechoose.Utils;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.Registry;
import com.bumptech.glide.integration.okhttp3.OkHttpUrlLoader;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.module.GlideModule;

import java.io.InputStream;

import okhttp3.OkHttpClient;

/** Named in the manifest: makes Glide load URLs through OkHttp with the ProgressInterceptor. */
public class ProgressGlideModule implements GlideModule {
  @Override public void applyOptions(Context context, GlideBuilder builder) {
  }

  @Override public void registerComponents(Context context, Glide glide, Registry registry) {
    // Added as an application interceptor, so it sees each request and its response.
    OkHttpClient client = new OkHttpClient.Builder().addInterceptor(new ProgressInterceptor()).build();
    // replace, not append, so Glide's default URL loader is not used in its place.
    registry.replace(GlideUrl.class, InputStream.class, new OkHttpUrlLoader.Factory(client));
  }
}
