/*
 * Checks the home screen after a real sign-in against RechargeApiServer: what its refresh fills
 * in, where each grid tile leads, the OTP branch, and logging out. The static helpers here are
 * shared with other tests, for example Addmoney2Test uses tap to open its screen. Taps go through
 * performItemClick, and the results are read from the next activity queued in the Robolectric
 * application shadow.
 */
package com.mobile.androidapprecharge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.mobile.onlinepay2.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class HomeFragmentTest extends StandInTest {

    static SharedPreferences prefs(HomeActivity home) {
        return home.getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
    }

    /** Taps a tile of a home grid; returns the screen it opened, or null. */
    static Intent tap(HomeActivity home, int gridId, int position) {
        GridView grid = home.findViewById(gridId);
        // With a null view the click still reaches the grid's item listener with that position and
        // id. A tile that opens nothing queues no intent, so tap returns null.
        grid.performItemClick(null, position, position);
        // getNextStartedActivity takes the intent off the queue, so a later call sees only newer
        // starts.
        return app().getNextStartedActivity();
    }

    static String screen(Intent intent) {
        // Drops everything up to the last dot, e.g. "com.mobile.androidapprecharge.OtpClass" or
        // ".OtpClass" both give "OtpClass".
        return intent.getComponent().getShortClassName().replaceFirst(".*\\.", "");
    }

    static int dotResource(LinearLayout dots, int i) {
        // Reads the drawable resource the dot's image was created from, which tells an active dot
        // from a non-active one.
        return shadowOf(((ImageView) dots.getChildAt(i)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void refreshShowsBalanceUserNewsGridsAndSliders() throws Exception {
        HomeActivity home = openHome(RETAILER, RETAILER_PASSWORD);

        // The server answers only login.aspx and updatepayment.aspx, so the refresh is answered by
        // login.aspx. These texts therefore come from the retailer's entry in users.xml.
        assertEquals("MAIN: \u20B9 1520.50\nDMR: \u20B9 310.00", ((TextView) home.findViewById(R.id.tvBalance)).getText().toString());
        assertEquals("Ravi Kumar", ((TextView) home.findViewById(R.id.tvName)).getText().toString());
        assertEquals("ravi@example.com", ((TextView) home.findViewById(R.id.tvSubtitle)).getText().toString());
        TextView news = home.findViewById(R.id.tvNews);
        assertEquals("Electricity bill payments now open", news.getText().toString());
        assertEquals(Color.parseColor("#D32F2F"), news.getCurrentTextColor());
        // The refresh also saves the retailer's amount limits as MinRet and MaxRet. They match the
        // 100 to 5000 range that Addmoney2Test expects.
        assertEquals("100", prefs(home).getString("MinRet", null));
        assertEquals("5000", prefs(home).getString("MaxRet", null));

        GridView services = home.findViewById(R.id.grid_view_image_text);
        assertEquals(9, services.getAdapter().getCount());
        assertEquals(6, ((GridView) home.findViewById(R.id.gvMore)).getAdapter().getCount());
        assertEquals(10, ((GridView) home.findViewById(R.id.grid_view_image_text2)).getAdapter().getCount());
        assertEquals("Prepaid", ((TextView) services.getChildAt(0).findViewById(R.id.tvTitle)).getText().toString());

        ViewPager slider = home.findViewById(R.id.viewPager);
        LinearLayout dots = home.findViewById(R.id.SliderDots);
        // Two slider pages give two dots, and the active dot follows the current page: after
        // moving to page 1, dot 0 turns non-active and dot 1 active.
        assertEquals(2, slider.getAdapter().getCount());
        assertEquals(2, dots.getChildCount());
        assertEquals(R.drawable.active_dot, dotResource(dots, 0));
        slider.setCurrentItem(1);
        assertEquals(R.drawable.non_active_dot, dotResource(dots, 0));
        assertEquals(R.drawable.active_dot, dotResource(dots, 1));
    }

    @Test
    public void askotpOpensTheOtpScreen() throws Exception {
        // This user's answer carries askotp yes, so instead of staying, home opens OtpClass with
        // the credentials, the otp and the raw answer, and finishes itself.
        HomeActivity home = openHome("9123456789", "dist456");

        Intent otp = app().getNextStartedActivity();
        assertEquals("OtpClass", screen(otp));
        assertEquals("4821", otp.getStringExtra("otp"));
        assertEquals("9123456789", otp.getStringExtra("Username"));
        assertEquals("dist456", otp.getStringExtra("Password"));
        // responseMobile holds the server's XML answer as bytes, so it is turned back into a
        // String before searching it.
        assertTrue(new String(otp.getByteArrayExtra("responseMobile")).contains("<askotp>yes</askotp>"));
        assertTrue(home.isFinishing());
        // This user's news comes with an empty colour, which leaves the news in its own colour.
        assertEquals("New commission slabs from Monday", ((TextView) home.findViewById(R.id.tvNews)).getText().toString());
    }

    @Test
    public void refusedRefreshLogsOut() throws Exception {
        // The first sign-in succeeds so that Login's intent for home exists. The saved password is
        // then changed so that the home screen's own refresh is refused.
        signIn(RETAILER, RETAILER_PASSWORD);
        Intent intent = app().getNextStartedActivity();
        RuntimeEnvironment.getApplication().getSharedPreferences("MyPrefs", Context.MODE_PRIVATE).edit().putString("Password", "changed").commit();
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, intent).setup().get();
        waitFor(() -> app().peekNextStartedActivity() != null);

        assertEquals("Login", screen(app().getNextStartedActivity()));
        assertTrue(ShadowToast.showedToast("Logout successfully"));
        // A refused refresh clears all of MyPrefs, not only the credentials.
        assertTrue(prefs(home).getAll().isEmpty());
    }

    @Test
    public void tilesOpenTheirScreens() throws Exception {
        HomeActivity home = openHome(RETAILER, RETAILER_PASSWORD);

        Intent prepaid = tap(home, R.id.grid_view_image_text, 0);
        assertEquals("SelectOperator", screen(prepaid));
        assertEquals("Mobile", prepaid.getStringExtra("rechargetype"));
        assertEquals("Rechargehistory", screen(tap(home, R.id.grid_view_image_text, 8)));

        assertEquals("AEPS", screen(tap(home, R.id.gvMore, 0)));
        assertEquals("SendMoney", screen(tap(home, R.id.gvMore, 3)));
        // Tile 2 of gvMore starts nothing and shows a "Coming soon" toast instead.
        assertNull(tap(home, R.id.gvMore, 2));
        assertEquals("Coming soon", ShadowToast.getTextOfLatestToast());

        assertEquals("Addmoney", screen(tap(home, R.id.grid_view_image_text2, 1)));
        assertEquals("Addmoney2", screen(tap(home, R.id.grid_view_image_text2, 2)));
    }

    @Test
    public void logoutAsksFirst() throws Exception {
        HomeActivity home = openHome(RETAILER, RETAILER_PASSWORD);

        // Tile 9 of the second grid asks before logging out. Cancel closes the dialog and keeps
        // the user's data. Submit clears MyPrefs and returns to Login.
        tap(home, R.id.grid_view_image_text2, 9);
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        dialog.findViewById(R.id.bttnCancel).performClick();
        assertFalse(dialog.isShowing());
        assertEquals(RETAILER, prefs(home).getString("Username", null));
        assertNull(app().getNextStartedActivity());

        tap(home, R.id.grid_view_image_text2, 9);
        ShadowAlertDialog.getLatestDialog().findViewById(R.id.bttnSubmit).performClick();
        assertTrue(prefs(home).getAll().isEmpty());
        assertEquals("Login", screen(app().getNextStartedActivity()));
    }
}
