/*
 * Robolectric tests that drive the stock-taking screen against the backend from BackendTestBase
 * and then check both the screen and what the backend stored. Each test logs in and opens the
 * screen through the main drawer. It fills the product fields by name suggestion, code lookup or
 * camera scan, then adds, edits, merges or deletes rows and saves. The helpers share one pattern:
 * act on a view, then either advance the main looper a little (settle) or poll with waitFor until
 * an asynchronous answer shows on screen. The expected names, codes and barcodes are the products
 * the backend answers with for the Central-Mart shop.
 */
package com.evvenix.call.call.call.purchaseandstock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.hardware.Camera;
import android.os.Looper;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.vision.CameraSource;
import com.google.android.material.navigation.NavigationView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Locale;
import java.util.Set;

/** J12: the drawer's "Stock Taking" counts physical stock into rows and saves them (E3, E4, E10). */
@Config(qualifiers = "w1000dp-h4000dp")
public class StockTakingTest extends BackendTestBase {

    @Before
    public void beepAndCamera() {
        // useCamera is inherited and runs before every test, ahead of any screen being built.
        useCamera();
    }

    /** Logs in, lets the test adjust the stored user, and opens "Stock Taking" from the main screen's drawer. */
    private stock_taking openStockTaking(Runnable afterLogin) {
        // logIn returns the intent that MainActivity is built from; setup() carries the activity
        // through create, start and resume.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, logIn(TAG, PASSWORD)).setup().get();
        // This runs after login but before stock_taking exists, so any change it makes to the
        // stored shop list is what the new screen reads when it is created.
        afterLogin.run();
        ((NavigationView) main.findViewById(R.id.side_navigation_menu)).getMenu().performIdentifierAction(R.id.stock_taking_menu, 0);
        // Under Robolectric the drawer action only records the started intent, so the screen is
        // built from that intent by hand.
        stock_taking screen = Robolectric.buildActivity(stock_taking.class, shadowOf(main).getNextStartedActivity()).setup().get();
        settle();
        return screen;
    }

    private static void settle() {
        // Advances the main looper clock by 100 ms, running posted work and any delayed tasks due
        // within that window.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    private static String field(stock_taking screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private static void type(stock_taking screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    private static RecyclerView rows(stock_taking screen) {
        return screen.findViewById(R.id.recycle_view);
    }

    /** Row i as shown: name|code|location|quantity. */
    private static String row(stock_taking screen, int i) {
        // A view holder exists only for a position that has been laid out; the tall screen set in
        // @Config leaves room for every row these tests add.
        View item = rows(screen).findViewHolderForAdapterPosition(i).itemView;
        return ((TextView) item.findViewById(R.id.item_name)).getText() + "|" + ((TextView) item.findViewById(R.id.product_id)).getText()
                + "|" + ((TextView) item.findViewById(R.id.item_location)).getText() + "|" + ((TextView) item.findViewById(R.id.item_qty)).getText();
    }

    private static void add(stock_taking screen, String quantity, String location) {
        // The name and code fields are typed by the caller beforehand; this fills only the
        // quantity and location and then presses add.
        type(screen, R.id.pos_item_quantity, quantity);
        type(screen, R.id.storageaddress, location);
        screen.findViewById(R.id.pos_add_item2).performClick();
        settle();
    }

    /** Types a code and leaves the field, which looks the code up in the shop. */
    private static void lookUpCode(stock_taking screen, String code) {
        EditText field = screen.findViewById(R.id.productCode);
        // The code field must hold focus first, so that moving focus to the location field counts
        // as leaving it and starts the lookup.
        field.requestFocus();
        field.setText(code);
        screen.findViewById(R.id.storageaddress).requestFocus();
        waitForLookup();
    }

    /** Scans the barcode through the host's camera part, then waits for the lookup. */
    private static void scan(stock_taking screen, String code) throws Exception {
        // Opens the scanner; the two-argument scan below is the base-class overload that feeds the
        // code to the screen's detector.
        screen.findViewById(R.id.barcode_scan).performClick();
        scan(screen.barcodeDetector, code);
        waitForLookup();
        // Once the lookup is handled, the billing area is visible again and the code field has
        // been cleared.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.pos_billing_linear_layout1).getVisibility());
        assertEquals("", field(screen, R.id.productCode));
    }

    /** Both lookups show a progress dialog until their answer is handled. */
    private static void waitForLookup() {
        // Idling first lets the lookup show its progress dialog, so getLatestDialog captures that
        // dialog rather than an earlier one.
        shadowOf(Looper.getMainLooper()).idle();
        Dialog progress = ShadowDialog.getLatestDialog();
        // Polls until the captured dialog is closed, which marks the end of the lookup.
        waitFor("lookup answer", () -> !progress.isShowing());
        settle();
    }

    private void save(stock_taking screen) {
        screen.findViewById(R.id.save).performClick();
        // A save is finished only when the success toast appears; waitFor polls for its text.
        waitFor("save answer", () -> "Physical Stock Successfully Save".equals(ShadowToast.getTextOfLatestToast()));
        settle();
    }

    @Test
    public void countsRowsByNameCodeAndBarcodeThenSaves() throws Exception {
        // An empty runnable leaves the stored user exactly as login wrote it.
        stock_taking screen = openStockTaking(() -> { });
        assertEquals("Central-Mart", ((Spinner) screen.findViewById(R.id.shopName)).getSelectedItem());

        // By name suggestion: the picked entry fills name and code.
        type(screen, R.id.productName, "Basm");
        AutoCompleteTextView name = screen.findViewById(R.id.productName);
        // Suggestions arrive asynchronously from the backend, so this polls until the adapter
        // exists and holds at least one entry.
        waitFor("suggestions", () -> name.getAdapter() != null && name.getAdapter().getCount() > 0);
        assertEquals("Basmati Rice 5kg - Golden Field", name.getAdapter().getItem(0));
        // Selecting an entry and calling performCompletion picks it the way a tap in the dropdown
        // would.
        name.setListSelection(0);
        name.performCompletion();
        // The picked entry "Basmati Rice 5kg - Golden Field" fills the name field with only the
        // part before " - ".
        assertEquals("Basmati Rice 5kg", field(screen, R.id.productName));
        assertEquals("P1001", field(screen, R.id.productCode));
        add(screen, "3", "Shelf-A");

        // By code lookup.
        lookUpCode(screen, "P1003");
        assertEquals("Toor Dal 1kg", field(screen, R.id.productName));
        add(screen, "4", "Shelf-B");
        // Rows are added at the top, so the later Toor Dal row sits at position 0 and quantities
        // show three decimals (4 becomes 4.000).
        assertEquals("Toor Dal 1kg|P1003|Shelf-B|4.000", row(screen, 0));
        assertEquals("Basmati Rice 5kg|P1001|Shelf-A|3.000", row(screen, 1));

        // Edit the row through its popup.
        rows(screen).findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.pos_card_view_item).performClick();
        // Tapping a row opens a PopupWindow rather than a dialog, so it is read back through the
        // application shadow.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        View content = popup.getContentView();
        assertEquals("Toor Dal 1kg", ((TextView) content.findViewById(R.id.edit_text_display_header)).getText().toString());
        ((EditText) content.findViewById(R.id.pos_edit_text4)).setText("6.5");
        ((EditText) content.findViewById(R.id.pos_edit_text2)).setText("Shelf-C");
        content.findViewById(R.id.popup_save).performClick();
        settle();
        assertFalse(popup.isShowing());
        // The popup's save writes both edits into row 0 and shows 6.5 as 6.500.
        assertEquals("Toor Dal 1kg|P1003|Shelf-C|6.500", row(screen, 0));

        // A seeded barcode adds its product.
        scan(screen, "8901000000059");
        // A scanned product is added at the top with quantity 1 and an empty location.
        assertEquals("Green Tea 100g|P1005||1.000", row(screen, 0));

        type(screen, R.id.remarks, "Monthly count");
        save(screen);
        // A successful save empties the rows and the remarks, and resets the quantity field to
        // "0".
        assertEquals(0, rows(screen).getAdapter().getItemCount());
        assertEquals("", field(screen, R.id.remarks));
        assertEquals("0", field(screen, R.id.pos_item_quantity));

        JSONArray counts = backend.physicalCounts();
        assertEquals(1, counts.length());
        JSONObject count = counts.getJSONObject(0);
        assertEquals("Central-Mart", count.getString("shop"));
        assertEquals("Monthly count", count.getString("remarks"));
        // The stored rows are in on-screen order, each as [name, quantity, location, code], with
        // quantities as entered ("6.5", "3") rather than as displayed.
        assertEquals("[[\"Green Tea 100g\",\"1\",\"\",\"P1005\"],[\"Toor Dal 1kg\",\"6.5\",\"Shelf-C\",\"P1003\"],"
                + "[\"Basmati Rice 5kg\",\"3\",\"Shelf-A\",\"P1001\"]]", count.getJSONArray("rows").toString());
    }

    @Test
    public void selectShopOrNoRowsShowsErrorAndSendsNothing() throws Exception {
        // Replaces the stored shop list so that its first entry, the one the spinner starts on, is
        // the "Select shop" placeholder.
        stock_taking screen = openStockTaking(() -> RuntimeEnvironment.getApplication()
                .getSharedPreferences("UserDetails", Context.MODE_PRIVATE).edit()
                .putString("shopDetails", "[{\"shop_name\":\"Select shop\"},{\"shop_name\":\"Central-Mart\",\"shopid\":\"101\"}]").commit());
        Spinner shop = screen.findViewById(R.id.shopName);
        assertEquals("Select shop", shop.getSelectedItem());
        type(screen, R.id.productName, "Loose Sugar");
        // A name with no code still makes a row; the location is left empty.
        add(screen, "2", "");
        screen.findViewById(R.id.save).performClick();
        settle();
        assertEquals("Please Select a Shop", ShadowToast.getTextOfLatestToast());
        // Besides the toast, the error is set on the spinner's selected view using the string
        // resource.
        assertEquals(screen.getString(R.string.select_shop_validate), ((TextView) shop.getSelectedView()).getError().toString());

        shop.setSelection(1);
        settle();
        // Deleting the only row leaves nothing to save, even though a real shop is now selected.
        rows(screen).findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.delete_item).performClick();
        settle();
        screen.findViewById(R.id.save).performClick();
        settle();
        assertEquals("Add Atleast One Product", ((EditText) screen.findViewById(R.id.productName)).getError().toString());

        // A real-time pause plus a settle gives any request time to reach the backend before
        // checking that nothing was stored.
        Thread.sleep(300);
        settle();
        assertEquals(0, backend.physicalCounts().length());
    }

    @Test
    public void rowsMergeByNameAndUnknownProductsAreRefused() throws Exception {
        stock_taking screen = openStockTaking(() -> { });
        // Pressing add with an empty name is refused with a toast and adds no row.
        screen.findViewById(R.id.pos_add_item2).performClick();
        assertEquals("Enter A Valid Product", ShadowToast.getTextOfLatestToast());

        type(screen, R.id.productName, "Toor Dal 1kg");
        type(screen, R.id.productCode, "P1003");
        add(screen, "2.5", "Shelf-A");
        type(screen, R.id.productName, "Toor Dal 1kg");
        // Same name without a code: the quantity merges into the existing row (2.5 + 1.25 =
        // 3.750), which keeps its first location and its code.
        add(screen, "1.25", "Shelf-B");
        type(screen, R.id.productName, "Loose Sugar");
        // An empty quantity still adds a row, shown as 0.000, with no code and no location.
        add(screen, "", "");
        assertEquals(2, rows(screen).getAdapter().getItemCount());
        assertEquals("Loose Sugar|||0.000", row(screen, 0));
        assertEquals("Toor Dal 1kg|P1003|Shelf-A|3.750", row(screen, 1));

        // A scan of a listed product adds one to its row; an unknown barcode or code adds nothing.
        scan(screen, "8901000000035");
        // A scan of a listed barcode adds 1 to the matching row: 3.750 + 1 = 4.750.
        assertEquals("Toor Dal 1kg|P1003|Shelf-A|4.750", row(screen, 1));
        scan(screen, "4000000000000");
        assertEquals("Product does not exists in Shop", ShadowToast.getTextOfLatestToast());
        assertEquals(2, rows(screen).getAdapter().getItemCount());
        lookUpCode(screen, "P9999");
        assertEquals("Product does not exists in Shop", ShadowToast.getTextOfLatestToast());
        // An unknown code is refused and the code field is cleared.
        assertEquals("", field(screen, R.id.productCode));

        save(screen);
        // Here the merged quantity is sent formatted as "4.750" and the empty one as "0", while
        // the code of the name-only row is sent empty.
        assertEquals("[[\"Loose Sugar\",\"0\",\"\",\"\"],[\"Toor Dal 1kg\",\"4.750\",\"Shelf-A\",\"P1003\"]]",
                backend.physicalCounts().getJSONObject(0).getJSONArray("rows").toString());
    }

    /** A refused or failed save keeps the counted rows and remarks for another try. */
    @Test
    public void failedSaveKeepsRowsAndFreesScreen() throws Exception {
        // The stored list still holds a shop the server no longer has for this user.
        stock_taking screen = openStockTaking(() -> RuntimeEnvironment.getApplication()
                .getSharedPreferences("UserDetails", Context.MODE_PRIVATE).edit()
                .putString("shopDetails", "[{\"shop_name\":\"Closed-Mart\"},{\"shop_name\":\"Central-Mart\"}]").commit());
        type(screen, R.id.productName, "Toor Dal 1kg");
        add(screen, "2", "Shelf-A");
        type(screen, R.id.remarks, "Monthly count");
        screen.findViewById(R.id.save).performClick();
        waitFor("refusal", () -> "Failed to Save Physical Stock".equals(ShadowToast.getTextOfLatestToast()));
        settle();
        assertEquals(1, rows(screen).getAdapter().getItemCount());
        // The code is empty because only the name was typed for this row.
        assertEquals("Toor Dal 1kg||Shelf-A|2.000", row(screen, 0));
        assertEquals("Monthly count", field(screen, R.id.remarks));
        assertEquals(0, backend.physicalCounts().length());

        // A save that gets no answer closes its progress dialog and keeps the rows too.
        backend.stop();
        screen.findViewById(R.id.save).performClick();
        waitFor("error", () -> "Somethings went worng!!! ".equals(ShadowToast.getTextOfLatestToast()));
        // The error path closes the progress dialog it opened.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(1, rows(screen).getAdapter().getItemCount());
    }

    /** Row edits, deletes and merges keep each row whole. */
    @Test
    public void rowEditsAndDeletesKeepRowsWhole() throws Exception {
        stock_taking screen = openStockTaking(() -> { });
        type(screen, R.id.productName, "Toor Dal 1kg");
        type(screen, R.id.productCode, "P1003");
        add(screen, "2", "Shelf-A");
        type(screen, R.id.productName, "Green Tea 100g");
        type(screen, R.id.productCode, "P1005");
        add(screen, "1", "Shelf-B");

        // A double tap on delete removes the row once.
        View delete = rows(screen).findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.delete_item);
        delete.performClick();
        delete.performClick();
        settle();
        assertEquals(1, rows(screen).getAdapter().getItemCount());
        // Only Green Tea was removed; the second click did not take Toor Dal with it.
        assertEquals("Toor Dal 1kg|P1003|Shelf-A|2.000", row(screen, 0));

        // A quantity saved empty from the edit popup shows as typed, with the row's own location and code.
        rows(screen).findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.pos_card_view_item).performClick();
        View content = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        ((EditText) content.findViewById(R.id.pos_edit_text4)).setText("");
        content.findViewById(R.id.popup_save).performClick();
        settle();
        // The quantity column shows the empty text exactly as it was typed.
        assertEquals("Toor Dal 1kg|P1003|Shelf-A|", row(screen, 0));

        // On a device with a comma decimal locale, adding the same product three times sums all three.
        Locale locale = Locale.getDefault();
        try {
            // The default locale is switched only for these adds and restored in finally, so later
            // tests still run in their own locale.
            Locale.setDefault(Locale.GERMANY);
            for (String quantity : new String[] {"0.5", "0.25", "1"}) {
                type(screen, R.id.productName, "Green Tea 100g");
                // No code is typed, so the first add makes a new Green Tea row and the next two
                // merge into it.
                add(screen, quantity, "Shelf-B");
            }
        } finally {
            Locale.setDefault(locale);
        }
        // The sum 0.5 + 0.25 + 1 = 1.75 is shown as 1.750, with a dot even under the German
        // locale.
        assertEquals("Green Tea 100g||Shelf-B|1.750", row(screen, 0));
    }

    /** A suggestion picked from a dropdown that further typing narrowed fills in that product. */
    @Test
    public void narrowedSuggestionFillsThePickedProduct() throws Exception {
        stock_taking screen = openStockTaking(() -> { });
        AutoCompleteTextView name = screen.findViewById(R.id.productName);
        type(screen, R.id.productName, "1kg ");
        // The text "1kg " yields exactly two suggestions from the backend.
        waitFor("suggestions", () -> name.getAdapter() != null && name.getAdapter().getCount() == 2);
        // The next lookup gets no answer, so the dropdown keeps the earlier suggestions that match the text.
        backend.stop();
        type(screen, R.id.productName, "Salt");
        waitFor("narrowed list", () -> name.getAdapter().getCount() == 1);
        // The entry's text after " - " is empty, yet picking it still fills both name and code
        // (P1004).
        assertEquals("Iodised Salt 1kg - ", name.getAdapter().getItem(0));
        name.setListSelection(0);
        name.performCompletion();
        assertEquals("Iodised Salt 1kg", field(screen, R.id.productName));
        assertEquals("P1004", field(screen, R.id.productCode));
    }

    /** Closing the scanner frees the camera for the next scan. */
    @Test
    public void closingScannerFreesCamera() throws Exception {
        stock_taking screen = openStockTaking(() -> { });
        screen.findViewById(R.id.barcode_scan).performClick();
        // The device gives the scanner its surface, and the app starts the camera on it.
        ((ShadowSurfaceView) Shadow.extract(screen.surfaceView)).getFakeSurfaceHolder().emitSurfaceChanged(0, 1920, 1080);
        Camera camera = null;
        // The Camera that CameraSource holds is private, so reflection finds it by its field type
        // and reads it from the screen's cameraSource.
        for (Field f : CameraSource.class.getDeclaredFields()) {
            if (f.getType() == Camera.class) {
                f.setAccessible(true);
                camera = (Camera) f.get(screen.cameraSource);
            }
        }
        assertFalse(shadowOf(camera).isReleased());
        screen.findViewById(R.id.surfaceView_close_button).performClick();
        // The close button must release that same Camera instance.
        assertTrue(shadowOf(camera).isReleased());
    }

    /** The request threads that name suggestions start end with the screen. */
    @Test
    public void suggestionThreadsEndWithTheScreen() throws Exception {
        // This only stores the login; the screen is then built directly from a default intent,
        // without the drawer.
        logIn(TAG, PASSWORD);
        // A snapshot of the request threads that exist before the screen starts any.
        Set<Thread> before = volleyThreads();
        ActivityController<stock_taking> controller = Robolectric.buildActivity(stock_taking.class).setup();
        // Each typed text starts its own suggestion request.
        for (String text : new String[] {"Basm", "Basma"}) {
            type(controller.get(), R.id.productName, text);
            settle();
        }
        // Runs the screen through pause, stop and destroy, as leaving it would.
        controller.pause().stop().destroy();
        // Passes once every current request thread was already there in the snapshot.
        waitFor("request threads to end", () -> before.containsAll(volleyThreads()));
    }
}
