/*
 * Tests the app's entry path with Robolectric, on BackendTestBase, which starts a fresh local
 * backend for each test. storeUser writes the same preference file the app reads, so a test can
 * start logged in without a login request. The tests check where LoginActivity and MainActivity
 * send the user, which drawer entries show for each user type, and the main screen's message
 * dialog.
 */
package com.evvenix.call.call.call.purchaseandstock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.google.android.material.navigation.NavigationView;
import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

/** The app's start: the launcher, the login form's checks, the main screen and its drawer. */
public class AppStartTest extends BackendTestBase {

    /**
     * commit writes synchronously, so the activity built next already sees uid u1, the key
     * ProfileActivity checks for a logged-in user.
     */
    private static void storeUser(String type) {
        RuntimeEnvironment.getApplication().getSharedPreferences("UserDetails", Context.MODE_PRIVATE).edit()
                .putString("uid", "u1").putString("xtag", "shop1").putString("u_type", type)
                .putString("shopDetails", "[{\"shop_name\":\"Main Street\",\"shopid\":\"11\"}]")
                .putString("paymentMode", "[{\"paymentmode\":\"Cash\"}]").commit();
    }

    /**
     * The launcher intent must resolve to LoginActivity; clicking login with one empty field sets
     * that field's error and starts nothing.
     */
    @Test
    public void launcherStartsLoginAndEmptyFieldsAreRequired() {
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        assertEquals(LoginActivity.class.getName(), launch.getComponent().getClassName());

        // setup drives the activity through create, start and resume.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, launch).setup().get();
        EditText tag = login.findViewById(R.id.tag);
        EditText password = login.findViewById(R.id.password);
        password.setText("secret");
        ((Button) login.findViewById(R.id.login)).performClick();
        assertEquals("This field is required", tag.getError().toString());
        // Only the empty field gets the error; the filled password has none.
        assertNull(password.getError());

        tag.setText("shop1");
        password.setText("");
        ((Button) login.findViewById(R.id.login)).performClick();
        assertEquals("This field is required", password.getError().toString());
        // With either field empty no screen is started, and the backend never records a login for
        // u1.
        assertNull(shadowOf(login).getNextStartedActivity());
        assertFalse(backend.isLoggedIn("u1"));
    }

    /**
     * A stored user skips the form: LoginActivity forwards to MainActivity at once and finishes.
     */
    @Test
    public void storedUserOpensMainScreenWithHeaderTabsAndDrawer() {
        storeUser("Seller");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        Intent next = shadowOf(login).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(login.isFinishing());

        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        assertEquals("shop1", ((TextView) main.findViewById(R.id.header_text_toolbar)).getText().toString());
        // The user type is shown wrapped as "( type )".
        assertEquals("( Seller )", ((TextView) main.findViewById(R.id.header_text_toolbar_2)).getText().toString());
        TabLayout tabs = main.findViewById(R.id.pos_sliding_tabs);
        assertEquals("Purchase Details", tabs.getTabAt(0).getText().toString());
        assertEquals("Stock Details", tabs.getTabAt(1).getText().toString());
        assertNotNull(main.findViewById(R.id.vendorName));
        assertNotNull(main.findViewById(R.id.resourceName));

        NavigationView drawer = main.findViewById(R.id.side_navigation_menu);
        assertTrue(drawer.getMenu().findItem(R.id.stock_valuation_menu).isVisible());
        int[] entries = {R.id.history_page, R.id.stock_taking_menu, R.id.stock_valuation_menu,
                R.id.stock_report_menu, R.id.profile_page};
        Class<?>[] screens = {purchase_History.class, stock_taking.class, stock_valuation.class,
                StockReportActivity.class, ProfileActivity.class};
        // Each drawer entry must start its own screen, and that screen, built with the stored
        // user, must not finish at once, as it would if it sent the user to login.
        for (int i = 0; i < entries.length; i++) {
            drawer.getMenu().performIdentifierAction(entries[i], 0);
            Intent intent = shadowOf(main).getNextStartedActivity();
            assertEquals(screens[i].getName(), intent.getComponent().getClassName());
            // asSubclass lets the entries of the Class array satisfy buildActivity's Activity
            // bound.
            Activity screen = Robolectric.buildActivity(screens[i].asSubclass(Activity.class), intent).setup().get();
            assertFalse(screens[i].getSimpleName(), screen.isFinishing());
        }
    }

    @Test
    public void stockValuationEntryIsForSellersOnly() {
        // A Staff user gets the stock report entry but not the stock valuation entry.
        storeUser("Staff");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        NavigationView drawer = main.findViewById(R.id.side_navigation_menu);
        assertFalse(drawer.getMenu().findItem(R.id.stock_valuation_menu).isVisible());
        assertTrue(drawer.getMenu().findItem(R.id.stock_report_menu).isVisible());
    }

    @Test
    public void mainScreenShowsAMessageDialog() {
        storeUser("Seller");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // showProgressBar shows an AlertDialog whose message is the given text.
        main.showProgressBar("Loading shops");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Loading shops", shadowOf(dialog).getMessage().toString());
    }

    @Test
    public void screensSendAnonymousUserToLogin() {
        // No user is stored, so MainActivity sends the user to login and finishes itself.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertTrue(main.isFinishing());
    }
}
