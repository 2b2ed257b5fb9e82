package com.mobile.androidapprecharge;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.mobile.onlinepay2.R;
import com.sun.net.httpserver.HttpServer;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.function.BooleanSupplier;

import stubs.RechargeApiServer;

/** Starts the recharge API stand-in for a test class and signs users in through the app's own start. */
public abstract class StandInTest {
    static final String RETAILER = "9876543210", RETAILER_PASSWORD = "retail123";
    static HttpServer server;

    @BeforeClass
    public static void startStandIn() throws Exception {
        server = RechargeApiServer.start(0, new File("stubs"));
    }

    @Before
    public void pointAtStandIn() {
        ApiConfig.baseUrl = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    @AfterClass
    public static void stopStandIn() {
        server.stop(0);
    }

    static ShadowApplication app() {
        return shadowOf(RuntimeEnvironment.getApplication());
    }

    /** Runs the main thread's tasks until done holds, as the app's requests answer. */
    static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 10000; !done.getAsBoolean(); Thread.sleep(10)) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Signs in on the Login screen; returns the Login activity, and the screen it opened, if any, in app(). */
    static Login signIn(String username, String password) throws InterruptedException {
        Login login = Robolectric.buildActivity(Login.class).setup().get();
        ((EditText) login.findViewById(R.id.etUsername)).setText(username);
        ((EditText) login.findViewById(R.id.etPassword)).setText(password);
        login.findViewById(R.id.bttnLogin).performClick();
        waitFor(() -> login.isFinishing() || ShadowToast.getLatestToast() != null);
        return login;
    }

    /** Signs in and opens the home screen as Login does; returns it once its refresh has answered. */
    static HomeActivity openHome(String username, String password) throws InterruptedException {
        signIn(username, password);
        Intent home = app().getNextStartedActivity();
        HomeActivity activity = Robolectric.buildActivity(HomeActivity.class, home).setup().get();
        waitFor(() -> activity.findViewById(R.id.progressBar).getVisibility() == View.GONE);
        return activity;
    }
}
