package com.mobile.androidapprecharge;

/** Told by HttpGetTask, on the main thread, how its request went. */
public interface ResponseListener {
    default void onStart() {
    }

    void onResponse(String result);

    default void onError() {
    }
}
