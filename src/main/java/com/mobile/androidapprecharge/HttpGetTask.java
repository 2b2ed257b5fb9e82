/*
 * Fetches a URL's body as UTF-8 text on a new background thread and reports to a ResponseListener
 * on the main thread. onStart is posted first. Then comes onResponse with the body, or onError if
 * opening, reading or decoding throws. Each execute call starts its own thread.
 */
package com.mobile.androidapprecharge;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;

/** GETs a url off the main thread and hands the body to its listener on the main thread. */
public class HttpGetTask {
    private final String url;
    private final ResponseListener listener;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public HttpGetTask(Context context, String url, ResponseListener listener) {
        this.url = url;
        this.listener = listener;
    }

    public void execute() {
        // onStart is posted rather than called, so it runs on the main thread even if execute is
        // called elsewhere, and it comes before the result, which is posted later to the same
        // handler.
        mainHandler.post(listener::onStart);
        new Thread(() -> {
            try (InputStream in = new URL(url).openStream()) {
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) > 0; ) {
                    body.write(buffer, 0, n);
                }
                String result = body.toString("UTF-8");
                mainHandler.post(() -> listener.onResponse(result));
            } catch (Exception e) {
                e.printStackTrace();
                mainHandler.post(listener::onError);
            }
        }).start();
    }
}
