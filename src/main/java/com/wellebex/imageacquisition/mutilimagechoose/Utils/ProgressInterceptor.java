/*
 * Wraps each OkHttp response whose request URL has a registered listener, so that reading the body
 * reports the percentage read so far. Callers register with addListener under the exact URL string
 * before the request is made, and unregister with removeListener. The static map is shared by
 * every interceptor instance and every thread. The wrapped body keeps the original content type
 * and length and only swaps in the counting source.
 */
package com.wellebex.imageacquisition.mutilimagechoose.Utils;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okio.Buffer;
import okio.BufferedSource;
import okio.ForwardingSource;
import okio.Okio;

/** Reports each download's progress to the listener registered for its URL. */
public class ProgressInterceptor implements Interceptor {
  private static final Map<String, ProgressListener> LISTENERS = new ConcurrentHashMap<>();

  public static void addListener(String url, ProgressListener listener) {
    LISTENERS.put(url, listener);
  }

  public static void removeListener(String url) {
    LISTENERS.remove(url);
  }

  @Override public Response intercept(Chain chain) throws IOException {
    Response response = chain.proceed(chain.request());
    // The lookup uses the full URL text, so a listener added under a different spelling of the
    // same URL is not found.
    final ProgressListener listener = LISTENERS.get(chain.request().url().toString());
    final ResponseBody body = response.body();
    if (listener == null || body == null) {
      return response;
    }
    final BufferedSource source = Okio.buffer(new ForwardingSource(body.source()) {
      long read;

      @Override public long read(Buffer sink, long byteCount) throws IOException {
        long n = super.read(sink, byteCount);
        // End of stream returns -1, so only positive counts are added to the running total.
        read += Math.max(n, 0);
        long total = body.contentLength();
        if (total > 0) {
          // Example: 512 of 2048 bytes read gives 512 * 100 / 2048 = 25; an unknown (-1) or zero
          // length reports nothing.
          listener.onProgress((int) (read * 100 / total));
        }
        return n;
      }
    });
    return response.newBuilder().body(new ResponseBody() {
      @Override public MediaType contentType() {
        return body.contentType();
      }

      @Override public long contentLength() {
        return body.contentLength();
      }

      @Override public BufferedSource source() {
        return source;
      }
    }).build();
  }
}
