/*
 * Tests the preview pager adapter with three kinds of item: an in-memory Bitmap, a PNG URL and a
 * GIF URL. Both URLs are served by a local HttpServer on a free loopback port. A URL page is a
 * group with the image view at index 0 and a CircleProgressView at index 1. Tests wait until that
 * circle turns INVISIBLE, pumping the main looper while they wait. Bitmap and PNG pages must be
 * SubsamplingScaleImageViews fitted to the 320px width, and GIF pages ImageViews holding a
 * GifDrawable.
 */
package com.wellebex.imageacquisition;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;
import com.sun.net.httpserver.HttpServer;
import com.wellebex.imageacquisition.mutilimagechoose.adapter.MyPriviewPageAdapter;
import com.wellebex.imageacquisition.mutilimagechoose.view.CircleProgressView;

import java.io.ByteArrayOutputStream;
import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.Arrays;
import java.util.Base64;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MyPriviewPageAdapterTest {
  /**
   * Body returned for any path ending in .gif; the adapter must show it as an animated
   * GifDrawable.
   */
  static final byte[] GIF = Base64.getDecoder().decode("R0lGODlhAQABAIAAAP///wAAACH5BAEAAAAALAAAAAABAAEAAAICRAEAOw==");
  /**
   * At 40px wide, fitting to 320px needs scale 8, since 40 × 8 = 320.
   */
  Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
  HttpServer server;
  Activity activity = Robolectric.setupActivity(Activity.class);

  @Before public void setUp() throws Exception {
    ByteArrayOutputStream png = new ByteArrayOutputStream();
    bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
    // Port 0 lets the system pick a free port, which url() reads back.
    server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
    server.createContext("/", ex -> {
      // Every path not ending in .gif gets the PNG encoding of the 40x30 bitmap.
      byte[] body = ex.getRequestURI().getPath().endsWith(".gif") ? GIF : png.toByteArray();
      ex.sendResponseHeaders(200, body.length);
      ex.getResponseBody().write(body);
      ex.close();
    });
    server.start();
  }

  @After public void tearDown() {
    server.stop(0);
    // Clears the Glide singleton, so the next test does not reuse this test's Glide state.
    Glide.tearDown();
  }

  String url(String name) {
    return "http://127.0.0.1:" + server.getAddress().getPort() + "/" + name;
  }

  static void await(BooleanSupplier done) throws InterruptedException {
    // Up to 1000 rounds of idling the main looper plus a 10ms sleep, about 10 seconds. The final
    // assert then fails if the condition never held.
    for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
      shadowOf(Looper.getMainLooper()).idle();
      Thread.sleep(10);
    }
    assertTrue(done.getAsBoolean());
  }

  /** Each page's image is shown fitted to the 320px screen width. */
  static void assertFits(View view) {
    SubsamplingScaleImageView image = (SubsamplingScaleImageView) view;
    // Drawing lets the view settle its scale. Source width times scale must then come to 320
    // within half a pixel.
    image.draw(new Canvas(Bitmap.createBitmap(320, 470, Bitmap.Config.ARGB_8888)));
    assertEquals(320, image.getSWidth() * image.getScale(), 0.5);
  }

  @Test public void swipesThroughBitmapUrlAndGifPages() throws Exception {
    ViewPager pager = new ViewPager(activity);
    activity.setContentView(pager);
    pager.setAdapter(new MyPriviewPageAdapter(activity, Arrays.asList(bitmap, url("a.png"), url("b.gif"))));
    View[] shown = new View[3];
    for (int i = 0; i < 3; i++) {
      // Jumps without smooth scrolling; the 100ms idle then lets the pager lay out the page.
      pager.setCurrentItem(i, false);
      shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
      for (int c = 0; c < pager.getChildCount(); c++) {
        // The page on screen is the child whose left edge equals the pager's scroll offset.
        if (pager.getChildAt(c).getLeft() == pager.getScrollX()) {
          shown[i] = pager.getChildAt(c);
        }
      }
      // Every page but the bitmap page comes from a URL and is wrapped in a group. Once its circle
      // hides, the image at index 0 is the view to check.
      if (i > 0) {
        ViewGroup page = (ViewGroup) shown[i];
        await(() -> page.getChildAt(1).getVisibility() == View.INVISIBLE);
        shown[i] = page.getChildAt(0);
      }
    }
    assertFits(shown[0]);
    assertFits(shown[1]);
    assertTrue(((ImageView) shown[2]).getDrawable() instanceof GifDrawable);
  }

  ViewGroup page(Object item) {
    FrameLayout container = new FrameLayout(activity);
    activity.setContentView(container);
    // instantiateItem puts the page straight into the container, with no pager involved.
    new MyPriviewPageAdapter(activity, Arrays.asList(item)).instantiateItem(container, 0);
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    return container;
  }

  @Test public void bitmapPageFitsWidthAndCapsZoomAt20() {
    SubsamplingScaleImageView image = (SubsamplingScaleImageView) page(bitmap).getChildAt(0);
    assertFits(image);
    assertEquals(20f, image.getMaxScale(), 0);
  }

  @Test public void urlPageReportsProgressTo100ThenHidesCircleAndShowsImage() throws Exception {
    // The container's child 0 is the page group that instantiateItem added.
    ViewGroup page = (ViewGroup) page(url("a.png")).getChildAt(0);
    CircleProgressView circle = (CircleProgressView) page.getChildAt(1);
    assertEquals(View.VISIBLE, circle.getVisibility());
    await(() -> circle.getVisibility() == View.INVISIBLE);
    // The circle reaches 100 before it is hidden.
    assertEquals(100, circle.getProgress());
    assertFits(page.getChildAt(0));
  }

  @Test public void gifPageShowsAnimatedDrawable() throws Exception {
    ViewGroup page = (ViewGroup) page(url("b.gif")).getChildAt(0);
    CircleProgressView circle = (CircleProgressView) page.getChildAt(1);
    await(() -> circle.getVisibility() == View.INVISIBLE);
    assertEquals(100, circle.getProgress());
    assertTrue(((ImageView) page.getChildAt(0)).getDrawable() instanceof GifDrawable);
  }

  @Test public void nullItemAddsNoPage() {
    // For a null item, instantiateItem adds no view to the container.
    assertEquals(0, page(null).getChildCount());
  }
}
