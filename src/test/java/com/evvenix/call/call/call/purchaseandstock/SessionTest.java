/*
 * Drives the login, logout and profile screens under Robolectric against the test backend from
 * BackendTestBase, and checks three things together: what the screens show or start, whether the
 * backend counts the user as logged in, and what the app stored in the "UserDetails" shared
 * preferences. Most tests begin with logIn, whose returned intent is then used to build
 * MainActivity so that later steps run on a logged-in main screen. Replies arrive asynchronously,
 * so the tests poll with waitFor or idle the main looper before asserting.
 */
package com.evvenix.call.call.call.purchaseandstock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.material.navigation.NavigationView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.List;

import storebackend.StoreBackend;

/** Log in, log out and the profile, against the backend replacement. */
public class SessionTest extends BackendTestBase {

    private static SharedPreferences user() {
        // Mode 0 is Context.MODE_PRIVATE, and the file name matches the one the assertions below
        // read the session from.
        return RuntimeEnvironment.getApplication().getSharedPreferences("UserDetails", 0);
    }

    private static String text(android.app.Activity activity, int id) {
        // Works for any view id whose view is a TextView, including EditText, since only getText
        // is used.
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void logInOpensMainScreenAndStoresTheServersUser() {
        // logIn hands back the intent the login screen started, so the assertions check where it
        // leads rather than a live activity.
        Intent next = logIn(TAG, PASSWORD);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("Redirecting...", ShadowToast.getTextOfLatestToast());
        assertTrue(backend.isLoggedIn("501"));
        // Reading with a default of "" makes a missing key and an empty value look the same, which
        // the logged-out checks rely on.
        assertEquals("501", user().getString("uid", ""));
        assertTrue(user().getString("shopDetails", "").contains("\"shop_name\":\"Lakeside-Mart\""));
        assertTrue(user().getString("paymentMode", "").contains("\"paymentmode\":\"UPI\""));

        // setup() runs the activity through create, start and resume, so the toolbar headers are
        // filled before they are read.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        assertEquals("shop1", text(main, R.id.header_text_toolbar));
        assertEquals("( Seller )", text(main, R.id.header_text_toolbar_2));
    }

    /** Changes a seed user's password in this test's backend (the seed's passwords are plain words). */
    private void changePassword(String uid, String password) throws Exception {
        // Reflection reaches the backend's private "store" field and then its "users" list;
        // renaming either field makes this throw NoSuchFieldException.
        Field field = StoreBackend.class.getDeclaredField("store");
        field.setAccessible(true);
        Object store = field.get(backend);
        field = store.getClass().getDeclaredField("users");
        field.setAccessible(true);
        for (Object user : (List<?>) field.get(store)) {
            Field id = user.getClass().getDeclaredField("uid");
            Field pw = user.getClass().getDeclaredField("password");
            id.setAccessible(true);
            pw.setAccessible(true);
            // Every user whose uid matches gets the new password; an unknown uid leaves all users
            // unchanged.
            if (id.get(user).equals(uid)) pw.set(user, password);
        }
    }

    @Test
    public void passwordWithSpaceHashOrQuestionMarkLogsIn() throws Exception {
        // Space, '#' and '?' each carry meaning in a URL or form body, so this login only succeeds
        // if the password reaches the server intact.
        changePassword("502", "blue sky #7?");
        Intent next = logIn("staff1", "blue sky #7?");
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("502", user().getString("uid", ""));
        assertTrue(backend.isLoggedIn("502"));
    }

    @Test
    public void wrongPasswordStaysOnLoginWithServersMessage() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.tag)).setText(TAG);
        ((EditText) login.findViewById(R.id.password)).setText("wrong");
        ((Button) login.findViewById(R.id.login)).performClick();
        // The toast appears only once the server's reply has been handled, so the test polls for
        // it before checking that nothing else changed.
        waitFor("login reply", () -> "Invalid tag or password".equals(ShadowToast.getTextOfLatestToast()));
        // A null result means the login screen started no activity at all.
        assertNull(shadowOf(login).getNextStartedActivity());
        assertEquals("", user().getString("uid", ""));
        assertFalse(backend.isLoggedIn("501"));
    }

    @Test
    public void logOutAsksFirstThenClearsUserAndReturnsToLogin() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class, logIn(TAG, PASSWORD)).setup().get();
        NavigationView drawer = main.findViewById(R.id.side_navigation_menu);

        drawer.getMenu().performIdentifierAction(R.id.logout, 0);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The negative button dismisses the dialog, and idling the looper runs whatever it queued,
        // so the unchanged uid and backend session prove that cancelling does nothing.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("501", user().getString("uid", ""));
        assertTrue(backend.isLoggedIn("501"));

        drawer.getMenu().performIdentifierAction(R.id.logout, 0);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The uid is already gone before the logout reply arrives, while the switch to
        // LoginActivity waits for that reply.
        assertEquals("", user().getString("uid", ""));
        // peekNextStartedActivity leaves the intent in the queue, so getNextStartedActivity on the
        // next line still returns it.
        waitFor("logout reply", () -> shadowOf(main).peekNextStartedActivity() != null);
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertFalse(backend.isLoggedIn("501"));
        assertEquals("shop1, Has been logged Out", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void profileShowsTheStoredUser() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class, logIn(TAG, PASSWORD)).setup().get();
        ((NavigationView) main.findViewById(R.id.side_navigation_menu)).getMenu().performIdentifierAction(R.id.profile_page, 0);
        // Opening the profile from the drawer starts ProfileActivity, and that same intent is used
        // to build it.
        Intent intent = shadowOf(main).getNextStartedActivity();
        ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class, intent).setup().get();
        assertEquals("Ravi Kumar", text(profile, R.id.profile_name));
        assertEquals("shop1", text(profile, R.id.profile_tag));
        assertEquals("Seller", text(profile, R.id.profile_type));
        assertEquals("ravi@store.example", text(profile, R.id.profile_mail));
        assertEquals("12\nLotus Residency\n4th Cross Road\nNear Bus Stand\nOpposite City Park\nJayanagar",
                text(profile, R.id.profile_address));
        assertEquals("Bengaluru", text(profile, R.id.profile_city));
        assertEquals("560041", text(profile, R.id.profile_pin));
        assertEquals("2023-04-01", text(profile, R.id.profile_reg_date));
    }
}
