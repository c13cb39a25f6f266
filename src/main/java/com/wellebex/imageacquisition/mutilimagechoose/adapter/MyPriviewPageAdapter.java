/*
 * Builds the pages of a swipeable full-screen image preview, one page per list item, created when
 * the pager asks and removed when it drops them. A Bitmap item is shown directly in a zoomable
 * subsampling view. Any other item is cast to a String path and loaded with Glide behind a
 * circular progress ring, which ProgressInterceptor listeners keyed by that path keep updated.
 * Paths ending in .gif go to a plain ImageView. Other paths are decoded to a Bitmap and made
 * zoomable, scaled so the image fills the screen width read at construction.
 */
package com.wellebex.imageacquisition.mutilimagechoose.adapter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.view.PagerAdapter;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.DrawableImageViewTarget;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.target.ViewTarget;
import com.bumptech.glide.request.transition.Transition;
import com.wellebex.imageacquisition.mutilimagechoose.Utils.ProgressInterceptor;
import com.wellebex.imageacquisition.mutilimagechoose.Utils.ProgressListener;
import com.wellebex.imageacquisition.mutilimagechoose.view.CircleProgressView;
import com.davemorrissey.labs.subscaleview.ImageSource;
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 *  适配器，用于滑动预览图片
 *
 */
public class MyPriviewPageAdapter extends PagerAdapter {
  /**
   * Count reported by getCount. Only the constructor and setListViews recompute it, so changes
   * made directly inside the list object are not reflected.
   */
  private int size;
  private Activity activity;
  /**
   * Display width in pixels, read once. It is the numerator of the initial zoom scale for every
   * bitmap page.
   */
  private int screenw;
  public static Handler handler;
  /**
   * Entries are either Bitmap instances or String paths. A null list or a null entry yields no
   * page.
   */
  private List<Object> list = new ArrayList<Object>();
  public MyPriviewPageAdapter(Activity activity, List<Object> list) {
    this.size = list == null ? 0 : list.size();
    this.activity = activity;
    this.list = list;
    WindowManager wm = activity.getWindowManager();
    screenw = wm.getDefaultDisplay().getWidth();
  }

  public void setListViews(List<Object> list) {
    this.list = list;
    size = list == null ? 0 : list.size();
  }

  public int getCount() {
    return this.size;
  }

  /**
   * Delegates to PagerAdapter, which reports every existing page as unchanged, so created pages
   * are kept rather than rebuilt when the data changes.
   */
  public int getItemPosition(Object object) {
    return super.getItemPosition(object);
  }

  /**
   * The object is the root view that instantiateItem added and returned, so removing it undoes
   * exactly that add.
   */
  public void destroyItem(ViewGroup container, int position, Object object) {
    container.removeView((View) object);
  }

  /**
   * Adds the page's root view to the container and returns that same view as the page key that
   * isViewFromObject and destroyItem compare against.
   */
  @Override
  public Object instantiateItem(ViewGroup container, final int position) {
    View view = null;
    if (list != null && list.get(position) != null) {
      if (list.get(position) instanceof Bitmap) {
        final SubsamplingScaleImageView imgview = new SubsamplingScaleImageView(activity);
        view = imgview;
        imgview.setBackgroundColor(Color.parseColor("#000000"));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
          imgview.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
        imgview.setImage(ImageSource.bitmap((Bitmap) list.get(position)));
        PointF pf = new PointF();
        pf.x = 0;
        pf.y = 0;
        // A 540-pixel-wide bitmap on a 1080-pixel screen gets 1080 / 540 = 2.0, so its width fills
        // the screen. The focus point is the image origin at source coordinates (0, 0).
        imgview.setScaleAndCenter((float) screenw / ((Bitmap) list.get(position)).getWidth(), pf);
        imgview.setMaxScale(20f);
        container.addView(view);
      } else {
        // This frame and the centred params below are used only by the GIF branch; the other
        // branch builds its own frame.
        FrameLayout rela = new FrameLayout(activity);
        FrameLayout.LayoutParams relaLp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        rela.setLayoutParams(relaLp);
        rela.setBackgroundColor(Color.parseColor("#000000"));
        FrameLayout.LayoutParams profileaddLp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        profileaddLp.gravity = Gravity.CENTER;

          final CircleProgressView circleProgressView = new CircleProgressView(activity);
          circleProgressView.setInnerPadding(2);
          circleProgressView.setOuterColor(Color.parseColor("#F8F2F0"));
          circleProgressView.setOuterSize(1);
          circleProgressView.setProgressStyle(2);
          circleProgressView.setLayoutParams(profileaddLp);
          // Only a lowercase .gif suffix selects this branch. Any other path, including one ending
          // in .GIF, goes to the zoomable bitmap branch.
          if (((String) list.get(position)).endsWith(".gif")) {
            ImageView gifimg = new ImageView(activity);
            gifimg.setBackgroundColor(Color.parseColor("#000000"));
            // Registered under the path before the load starts, so download progress for that path
            // drives the ring. Both load outcomes below remove it by the same key.
            ProgressInterceptor.addListener((String) list.get(position), new ProgressListener() {
              @Override public void onProgress(int progress) {
                circleProgressView.setProgress(progress);
              }
            });

            // SIZE_ORIGINAL loads the image at its own pixel size rather than the view's. RESOURCE
            // caching stores the decoded resource instead of the raw download.
            RequestOptions options = new RequestOptions().override(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL)
                .diskCacheStrategy(DiskCacheStrategy.RESOURCE);

            Glide.with(activity).load((String) list.get(position)).apply(options).into(new DrawableImageViewTarget(gifimg){
              @Override public void onLoadStarted(@Nullable Drawable placeholder) {
                super.onLoadStarted(placeholder);
              }

              @Override
              public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                super.onResourceReady(resource, transition);
                if (circleProgressView != null) {
                  circleProgressView.setVisibility(View.INVISIBLE);
                }
                ProgressInterceptor.removeListener((String) list.get(position));
              }

              // On failure only the listener is removed, and the ring stays visible at its last
              // progress.
              @Override public void onLoadFailed(@Nullable Drawable errorDrawable) {
                super.onLoadFailed(errorDrawable);
                ProgressInterceptor.removeListener((String) list.get(position));
              }
            });

            FrameLayout.LayoutParams imageLp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
            imageLp.gravity = Gravity.CENTER;
            gifimg.setLayoutParams(imageLp);
            // The image is added before the ring so the FrameLayout draws the ring on top.
            rela.addView(gifimg);
            rela.addView(circleProgressView);
            container.addView(rela);
            return rela;
          } else {
            final SubsamplingScaleImageView imgview = new SubsamplingScaleImageView(activity);
            imgview.setBackgroundColor(Color.parseColor("#000000"));
            FrameLayout rl1 = new FrameLayout(activity);
            rl1.setBackgroundColor(Color.parseColor("#000000"));
            FrameLayout.LayoutParams rlLp1 = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
            rl1.setLayoutParams(rlLp1);
            FrameLayout.LayoutParams profileaddLp1 = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
            profileaddLp1.gravity = Gravity.CENTER;
            final CircleProgressView pro = new CircleProgressView(activity);
            pro.setInnerPadding(2);
            pro.setOuterColor(Color.parseColor("#F8F2F0"));
            pro.setOuterSize(1);
            pro.setProgressStyle(2);
            pro.setLayoutParams(profileaddLp1);
            ProgressInterceptor.addListener((String) list.get(position), new ProgressListener() {
              @Override public void onProgress(int progress) {
                pro.setProgress(progress);
              }
            });

            // No size override here, so Glide sizes the decode from the target view, unlike the
            // GIF branch.
            RequestOptions options = new RequestOptions().diskCacheStrategy(DiskCacheStrategy.RESOURCE);

            // A custom ViewTarget is used because SubsamplingScaleImageView takes an ImageSource,
            // not a Drawable; the callback converts the result.
            Glide.with(activity).load((String) list.get(position)).apply(options).into(new ViewTarget<SubsamplingScaleImageView, Drawable>(imgview){
              @Override public void onLoadStarted(@Nullable Drawable placeholder) {
                super.onLoadStarted(placeholder);
              }

              @Override
              public void onResourceReady(@NonNull Drawable resource, @Nullable Transition transition) {
                if (pro != null) {
                  pro.setVisibility(View.INVISIBLE);
                }
                ProgressInterceptor.removeListener((String) list.get(position));
                this.view.setBackgroundColor(Color.parseColor("#000000"));
                // The drawable is cast to BitmapDrawable to get a Bitmap. The same width-fitting
                // scale and 20x zoom limit as the Bitmap branch are then applied.
                BitmapDrawable bd = (BitmapDrawable) resource.getCurrent();
                Bitmap bm = bd.getBitmap();
                this.view.setImage(ImageSource.bitmap(bm));
                PointF pf = new PointF();
                pf.x = 0;
                pf.y = 0;
                this.view.setScaleAndCenter((float) screenw / bm.getWidth(), pf);
                this.view.setMaxScale(20f);
              }

              @Override public void onLoadFailed(@Nullable Drawable errorDrawable) {
                ProgressInterceptor.removeListener((String) list.get(position));
              }
            });

            FrameLayout.LayoutParams imageViewLp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
            imageViewLp.gravity = Gravity.CENTER;
            imgview.setLayoutParams(imageViewLp);
            // Image first, ring second, so the ring covers the image until the load succeeds and
            // hides it.
            rl1.addView(imgview);
            rl1.addView(pro);
            container.addView(rl1);
            return rl1;
          }


      }
    }
    // Bitmap pages return the zoom view itself. A null list or null entry returns null, with
    // nothing added.
    return view;
  }

  @Override
  public boolean isViewFromObject(View view, Object object) {
    // Identity comparison works because every page key is the root view that was added to the
    // container.
    return view == object;
  }

}
