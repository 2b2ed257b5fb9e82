/*
 * Signs in through the real Login screen against RechargeApiServer and checks both outcomes. A
 * matching user has its fields stored and HomeActivity opened. A wrong password shows the server's
 * message and stores nothing.
 */
package com.mobile.androidapprecharge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginTest extends StandInTest {

    @Test
    public void signInKeepsTheUserAndOpensHome() throws Exception {
        Login login = signIn(RETAILER, RETAILER_PASSWORD);

        assertTrue(login.isFinishing());
        assertEquals(HomeActivity.class.getName(), app().getNextStartedActivity().getComponent().getClassName());
        SharedPreferences prefs = login.getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
        assertEquals(RETAILER, prefs.getString("Username", null));
        assertEquals(RETAILER_PASSWORD, prefs.getString("Password", null));
        // Usertype, EnableGateway, color and news are copied from the login answer, so they match
        // the retailer's entry in users.xml.
        assertEquals("Retailer", prefs.getString("Usertype", null));
        assertEquals("yes", prefs.getString("EnableGateway", null));
        assertEquals("#D32F2F", prefs.getString("color", null));
        assertEquals("Electricity bill payments now open", prefs.getString("news", null));
    }

    @Test
    public void wrongPasswordShowsTheServersMessage() throws Exception {
        Login login = signIn(RETAILER, "wrong");

        assertEquals("Invalid user name or password", ShadowToast.getTextOfLatestToast());
        assertFalse(login.isFinishing());
        assertNull(app().getNextStartedActivity());
        // The check is on the key itself, since a refused sign-in must not save even the user
        // name.
        assertFalse(login.getSharedPreferences("MyPrefs", Context.MODE_PRIVATE).contains("Username"));
    }
}
