/*
 * Runs as a Robolectric test that gives MyPriviewPageAdapter three items: an in-memory red Bitmap
 * and two URLs, a PNG and a GIF, served by a loopback HttpServer. For each page it finds the child
 * that is on screen and, for URL pages, waits for the CircleProgressView to hide. It then draws
 * the pager and prints what the image view holds. The checks expect a Bitmap page to be a
 * SubsamplingScaleImageView and a URL page to be a ViewGroup with the image at child 0 and the
 * circle at child 1.
 */
package com.wellebex.examples;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;
import com.sun.net.httpserver.HttpServer;
import com.wellebex.imageacquisition.mutilimagechoose.adapter.MyPriviewPageAdapter;
import com.wellebex.imageacquisition.mutilimagechoose.view.CircleProgressView;

import java.io.ByteArrayOutputStream;
import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.Arrays;
import java.util.Base64;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/** Swipes through a ViewPager of MyPriviewPageAdapter pages: a Bitmap, a PNG URL and a GIF URL. */
@RunWith(RobolectricTestRunner.class)
public class ImagePreviewExample {
  public static void main(String[] args) {
    Result r = JUnitCore.runClasses(ImagePreviewExample.class);
    for (Failure f : r.getFailures()) System.out.println(f.getTrace());
    System.exit(r.wasSuccessful() ? 0 : 1);
  }

  @Test public void run() throws Exception {
    // 160x120 filled with red; PNG ignores the quality argument, so photo.png decodes back to a
    // 160x120 image.
    Bitmap bitmap = Bitmap.createBitmap(160, 120, Bitmap.Config.ARGB_8888);
    bitmap.eraseColor(Color.RED);
    ByteArrayOutputStream png = new ByteArrayOutputStream();
    bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
    // GIF bytes kept inline, so no file is needed.
    byte[] gif = Base64.getDecoder().decode("R0lGODlhAQABAIAAAP///wAAACH5BAEAAAAALAAAAAABAAEAAAICRAEAOw==");
    HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
    server.createContext("/", ex -> {
      // Chooses by path suffix: a path ending in ".gif" gets the GIF, any other path gets the PNG.
      byte[] body = ex.getRequestURI().getPath().endsWith(".gif") ? gif : png.toByteArray();
      ex.sendResponseHeaders(200, body.length);
      ex.getResponseBody().write(body);
      // Closing the exchange also closes the response body, which ends the response.
      ex.close();
    });
    server.start();
    String base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";

    Activity activity = Robolectric.setupActivity(Activity.class);
    ViewPager pager = new ViewPager(activity);
    activity.setContentView(pager);
    pager.setAdapter(new MyPriviewPageAdapter(activity, Arrays.asList(bitmap, base + "photo.png", base + "anim.gif")));
    ShadowLooper looper = shadowOf(Looper.getMainLooper());
    for (int i = 0; i < 3; i++) {
      // With smooth scrolling off the pager jumps at once, and idleFor then lets layout and posted
      // loads run.
      pager.setCurrentItem(i, false);
      looper.idleFor(Duration.ofMillis(100));
      View page = null;
      // ViewPager keeps neighbouring pages as children too, so the shown page is the one whose
      // left edge equals the scroll offset; with no match page stays null and the casts below
      // fail.
      for (int c = 0; c < pager.getChildCount(); c++) {
        if (pager.getChildAt(c).getLeft() == pager.getScrollX()) page = pager.getChildAt(c);
      }
      String progress = "none (no download)";
      if (!(page instanceof SubsamplingScaleImageView)) {
        CircleProgressView circle = (CircleProgressView) ((ViewGroup) page).getChildAt(1);
        // The circle is hidden once the load ends; the wait gives up after 1000 rounds, about 10
        // s.
        for (int t = 0; t < 1000 && circle.getVisibility() == View.VISIBLE; t++) {
          looper.idle();
          Thread.sleep(10);
        }
        progress = circle.getProgress() + "%, circle " + (circle.getVisibility() == View.VISIBLE ? "shown" : "hidden");
        page = ((ViewGroup) page).getChildAt(0);
      }
      // Draws onto an offscreen bitmap the size of the pager, giving the views a draw pass before
      // their state is read.
      pager.draw(new Canvas(Bitmap.createBitmap(pager.getWidth(), pager.getHeight(), Bitmap.Config.ARGB_8888)));
      String shows;
      if (page instanceof SubsamplingScaleImageView) {
        SubsamplingScaleImageView v = (SubsamplingScaleImageView) page;
        // The width printed is the source width times the scale, for example 160 at scale 2.0
        // gives 320 px.
        shows = "zoomable " + v.getSWidth() + "x" + v.getSHeight() + " image at scale " + v.getScale()
            + " (" + Math.round(v.getSWidth() * v.getScale()) + "px wide on a " + pager.getWidth() + "px screen, max scale " + v.getMaxScale() + ")";
      } else {
        Drawable d = ((ImageView) page).getDrawable();
        shows = d.getClass().getSimpleName() + " " + d.getIntrinsicWidth() + "x" + d.getIntrinsicHeight();
      }
      System.out.println("page " + i + ": " + shows + "; progress " + progress);
    }
    server.stop(0);
  }
}
