/*
 * Checks the Add Money 2 screen, reached from the home grid, against the local RechargeApiServer.
 * It covers the title and the amount and UPI checks, the UPI page opened with the transaction id
 * the server issues, and what shows when the server refuses or can't be reached. Before each test
 * the retailer signs in and the home screen refreshes, so the screen opens with the MyPrefs values
 * that sign-in saved.
 */
package com.mobile.androidapprecharge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.mobile.onlinepay2.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

import java.net.URL;
import java.util.Scanner;

@RunWith(RobolectricTestRunner.class)
public class Addmoney2Test extends StandInTest {
    Addmoney2 screen;

    @Before
    public void openFromHome() throws Exception {
        // Position 2 of the second grid is the Add Money 2 tile, as tilesOpenTheirScreens also
        // checks. The intent home produced starts the screen, extras and all.
        HomeActivity home = openHome(RETAILER, RETAILER_PASSWORD);
        Intent intent = HomeFragmentTest.tap(home, R.id.grid_view_image_text2, 2);
        screen = Robolectric.buildActivity(Addmoney2.class, intent).setup().get();
    }

    /**
     * Fills the amount and UPI fields and presses Add. Any server answer arrives later and has to
     * be awaited with waitFor.
     */
    void add(String amount, String upi) {
        ((EditText) screen.findViewById(R.id.etAmount)).setText(amount);
        ((EditText) screen.findViewById(R.id.etupi)).setText(upi);
        screen.findViewById(R.id.bttnAdd).performClick();
    }

    /**
     * Reads the text of the newest dialog, where the screen shows both its own checks and the
     * server's messages.
     */
    static String dialogText() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return ((TextView) dialog.findViewById(R.id.tvDialogText)).getText().toString();
    }

    @Test
    public void opensWithTheUsersLimitsAndChecksTheAmount() {
        assertEquals("Add Money 2", screen.getTitle().toString());
        assertEquals("to Recharge admin", ((TextView) screen.findViewById(R.id.tvAdmintext)).getText().toString());

        // The checks run in order: an empty amount is refused first, 50 falls below the 100 limit
        // and also reveals the range line, and a valid 500 hides that line again before the
        // missing UPI is reported.
        add("", "ravi@upi");
        assertEquals("Please enter amount", dialogText());
        add("50", "ravi@upi");
        TextView validate = screen.findViewById(R.id.tvValidate);
        assertEquals(View.VISIBLE, validate.getVisibility());
        assertEquals("Amount value must be between \u20B9 100 to \u20B9 5000", validate.getText().toString());
        assertEquals("Please enter valid amount", dialogText());
        add("500", "");
        assertEquals(View.GONE, validate.getVisibility());
        assertEquals("Please enter upi", dialogText());

        screen.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void addOpensTheUpiPageWithTheServersTransaction() throws Exception {
        // Asks the server for a transaction directly to learn the latest id. The screen's own
        // request must then get the next one, for example 41 before gives 42 as client_txn_id.
        String url = ApiConfig.baseUrl + "updatepayment.aspx?UserName=" + RETAILER + "&Password=" + RETAILER_PASSWORD + "&amount=1";
        String before = new Scanner(new URL(url).openStream()).useDelimiter("\\A").next().replaceAll(".*<Id>(\\d+)</Id>.*", "$1");

        screen.findViewById(R.id.rbDMR).performClick();
        add("500", "ravi@upi");
        // The request answers on another thread; waitFor runs main-thread tasks until an activity
        // start has been queued.
        waitFor(() -> app().peekNextStartedActivity() != null);

        Intent upi = app().getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, upi.getAction());
        Uri page = upi.getData();
        assertEquals("upigateway.com", page.getHost());
        assertEquals(String.valueOf(Long.parseLong(before) + 1), page.getQueryParameter("client_txn_id"));
        assertEquals("500", page.getQueryParameter("amount"));
        assertEquals("ravi@upi", page.getQueryParameter("client_vpa"));
        assertEquals("Ravi Kumar", page.getQueryParameter("client_name"));
        assertEquals("ravi@example.com", page.getQueryParameter("client_email"));
        assertEquals("9876543210", page.getQueryParameter("client_mobile"));
    }

    @Test
    public void refusedPaymentShowsTheServersMessage() throws Exception {
        // Changing the saved password makes the screen's request fail the server's user check,
        // which answers with this message.
        screen.getSharedPreferences("MyPrefs", Context.MODE_PRIVATE).edit().putString("Password", "changed").commit();
        add("500", "ravi@upi");
        waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.tvDialogText) != null);

        assertEquals("Invalid user name or password", dialogText());
        assertNull(app().getNextStartedActivity());
    }

    @Test
    public void failedRequestHidesTheWaitAndSaysSo() throws Exception {
        // With an extra path segment every request hits the server's 404, so the payment request
        // fails. The @Before method in StandInTest resets baseUrl for the next test.
        ApiConfig.baseUrl += "gone/";
        add("500", "ravi@upi");
        waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.tvDialogText) != null);

        assertEquals("Payment request failed, please try again", dialogText());
        // After the failure, no progress dialog may still be showing.
        assertTrue(ShadowDialog.getShownDialogs().stream().noneMatch(d -> d instanceof ProgressDialog && d.isShowing()));
        assertNull(app().getNextStartedActivity());
    }
}
