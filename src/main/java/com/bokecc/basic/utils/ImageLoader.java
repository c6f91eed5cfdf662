/*
 * Each load builds a Glide request, and most go through request(), which loads the address with
 * source-only disk caching and adds placeholder and error drawables only for ids above 0. Loads
 * into a view take their context from the view unless one is passed. Bitmap loads use the
 * application context, and the decoded bitmap goes to a BitmapCallback. Circle loads add a
 * CircleTransform on top of the same request.
 */
package com.bokecc.basic.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.widget.ImageView;

import com.bokecc.dance.app.GlobalApplication;
import com.bumptech.glide.DrawableRequestBuilder;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;

/**
 * Loads pictures into views (or as bitmaps) through Glide. A placeholder or error id of 0 or less
 * means none.
 */
public class ImageLoader {

    public interface BitmapCallback {
        void onBitmapLoaded(Bitmap bitmap);
    }

    /**
     * DiskCacheStrategy.SOURCE keeps the downloaded original on disk, so later loads of the same
     * address at another size or with another transform decode from the cache instead of fetching
     * again.
     */
    private static DrawableRequestBuilder<String> request(Context context, String url,
            int placeholder, int error) {
        DrawableRequestBuilder<String> builder = Glide.with(context).load(url)
                .diskCacheStrategy(DiskCacheStrategy.SOURCE);
        // A 0 id leaves the view blank while loading. For example, loadImage(url, view) passes 0
        // and 0, so neither a placeholder nor an error drawable is set.
        if (placeholder > 0) {
            builder = builder.placeholder(placeholder);
        }
        if (error > 0) {
            builder = builder.error(error);
        }
        return builder;
    }

    public static void loadImage(String url, ImageView view) {
        request(view.getContext(), url, 0, 0).into(view);
    }

    public static void loadImage(Context context, String url, ImageView view) {
        request(context, url, 0, 0).into(view);
    }

    public static void loadImage(String url, ImageView view, int placeholder) {
        // The one id serves both while loading and on failure.
        request(view.getContext(), url, placeholder, placeholder).into(view);
    }

    public static void loadImage(String url, ImageView view, int placeholder, int error) {
        request(view.getContext(), url, placeholder, error).into(view);
    }

    /**
     * Loads the picture scaled to width x height pixels.
     */
    public static void loadImage(String url, ImageView view, int placeholder, int error, int width, int height) {
        // override makes Glide decode at exactly width x height instead of measuring the view.
        request(view.getContext(), url, placeholder, error).override(width, height).into(view);
    }

    public static void loadImageWithSize(String url, ImageView view, int width, int height) {
        request(view.getContext(), url, 0, 0).override(width, height).into(view);
    }

    /**
     * Loads the picture cropped to a circle (avatars).
     */
    public static void loadCircleImage(String url, ImageView view, int placeholder, int error) {
        Context context = view.getContext();
        request(context, url, placeholder, error).bitmapTransform(new CircleTransform(context)).into(view);
    }

    /**
     * Loads an avatar cropped to a circle at width x height pixels.
     */
    public static void loadAvatar(String url, ImageView view, int width, int height) {
        Context context = view.getContext();
        request(context, url, 0, 0).override(width, height)
                .bitmapTransform(new CircleTransform(context)).into(view);
    }

    /**
     * Shows a drawable of the app cropped to a circle.
     */
    public static void loadRoundedResource(int resId, ImageView view) {
        Context context = view.getContext();
        // A resource id bypasses request(), so no disk strategy, placeholder or error drawable
        // applies here.
        Glide.with(context).load(resId).bitmapTransform(new CircleTransform(context)).into(view);
    }

    /**
     * Plays an animated GIF in the view.
     */
    public static void loadGif(String url, ImageView view) {
        // The GIF is also built without request(), so it keeps the source caching but gets no
        // placeholder.
        Glide.with(view.getContext()).load(url).asGif().diskCacheStrategy(DiskCacheStrategy.SOURCE).into(view);
    }

    public static void loadBitmap(String url, final BitmapCallback callback) {
        // An empty address returns without touching the callback, so the caller is never told.
        if (TextUtils.isEmpty(url)) {
            return;
        }
        // The application context ties the load to the app's lifetime rather than a screen's. Only
        // onResourceReady is overridden, so a failed load never reaches the callback.
        Glide.with(GlobalApplication.getAppContext()).load(url).asBitmap()
                .into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                        callback.onBitmapLoaded(resource);
                    }
                });
    }

    /**
     * Loads the picture as a bitmap scaled to width x height pixels.
     */
    public static void loadBitmap(String url, int width, int height, final BitmapCallback callback) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        Glide.with(GlobalApplication.getAppContext()).load(url).asBitmap()
                .into(new SimpleTarget<Bitmap>(width, height) {
                    @Override
                    public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                        callback.onBitmapLoaded(resource);
                    }
                });
    }
}
