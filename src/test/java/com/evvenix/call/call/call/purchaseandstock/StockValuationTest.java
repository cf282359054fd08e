/*
 * Robolectric tests for the stock valuation screen and its row edit screen. Stock data is written
 * by posting straight to the backend endpoints (save-stock, update-stock) with the fields
 * Stock_Details sends, and the results are read back through the same post helper. The screens are
 * opened from the main drawer and reopened through each screen's own buttons. The next helper
 * builds each new activity from the intent the previous one started. A launch shows the counts of
 * no-price and negative-balance items, and only a later launch that finds both counts at zero
 * shows the valuation table. Helpers poll with waitFor because every list and count arrives
 * asynchronously.
 */
package com.evvenix.call.call.call.purchaseandstock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/** Stock valuation (J13) and its edit screen (J14), driven through the app's screens. */
public class StockValuationTest extends BackendTestBase {

    /**
     * The two shop names used both in the saved stock and in the expected table cells.
     */
    private static final String CENTRAL = "Central-Mart", LAKESIDE = "Lakeside-Mart";

    /** E8 as Stock_Details sends it; each row is [name, qty, rate, code]. */
    private void saveStock(String shop, String status, String[]... rows) throws Exception {
        // Each row becomes an inner JSON array, and the total is the sum of quantity times rate.
        JSONArray details = new JSONArray();
        double total = 0;
        for (String[] row : rows) {
            details.put(new JSONArray(row));
            // For example, rows 10 × 40.00 and 4 × 0.0 give 400.0, which is sent as "400.00".
            total += Double.parseDouble(row[1]) * Double.parseDouble(row[2]);
        }
        JSONObject reply = post("save-stock", "shop_name", shop, "stock_status", status, "stock_resource", "Supplier",
                "stock_reference", "", "stk_remarks", "", "total_amount", String.format("%.2f", total),
                "storage_location", "", "product_details", details.toString(), "loguserid", "501", "type", "save_stock_data");
        // The backend reports success as the string "true" and not as a boolean.
        assertEquals("true", reply.getString("success"));
    }

    /** E9 as Stock_Details sends it after loading the entry, with today's date. */
    private void updateStock(String code, String shop, String[]... rows) throws Exception {
        JSONArray details = new JSONArray();
        // The update sends the entry's rows again in full, each as its own inner array.
        for (String[] row : rows) details.put(new JSONArray(row));
        JSONObject reply = post("update-stock", "shop_name", shop, "stock_status", "Add", "stock_resource", "Supplier",
                "stock_reference", "", "stk_remarks", "", "total_amount", "0.00", "storage_location", "",
                "product_details", details.toString(), "loguserid", "501", "type", "update_stock_data",
                "hidden_stockcode", code, "hidden_stock_by", "Ravi Kumar", "hidden_stk_create_datetime", "",
                "stk_update_date", new SimpleDateFormat("dd-MM-yyyy", Locale.US).format(new Date()));
        // hidden_stockcode names the entry being updated; the code comes from noPriceCode.
        assertEquals("true", reply.getString("success"));
    }

    /** The stock code of the newest no-price line for the product, read from E11-B. */
    private String noPriceCode(String product) throws Exception {
        JSONArray data = post("purchase-and-stock-history", "loguserid", "501", "type", "all_stock_history",
                "stkDifferentiator", "Stocks Valuation", "shop_name", "All").getJSONArray("data");
        for (int i = 0; i < data.length(); i++) {
            // Returns the first line in the reply whose item name matches, and null if none
            // matches.
            if (data.getJSONObject(i).getString("item_name").equals(product)) return data.getJSONObject(i).getString("stock_code");
        }
        return null;
    }

    private JSONArray valuationRows() throws Exception {
        // Each returned row is an array; the tests read index 6 as the alter mode and index 7 as
        // the altered unit cost.
        return post("allhistory-stock-valuation", "loguserid", "501", "stktype", "stockdetails").getJSONArray("data");
    }

    private static String[] row(String name, String qty, String rate, String code) {
        return new String[] {name, qty, rate, code};
    }

    /** Logs in and opens Stock Valuation from the main screen's drawer. */
    private stock_valuation openFromDrawer() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class, logIn(TAG, PASSWORD)).setup().get();
        ((NavigationView) main.findViewById(R.id.side_navigation_menu)).getMenu()
                .performIdentifierAction(R.id.stock_valuation_menu, 0);
        return next(main, stock_valuation.class);
    }

    /** Builds the screen from the intent the activity just started. */
    private static <T extends Activity> T next(Activity from, Class<T> screen) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        // Checks the target class first, so a wrong navigation fails here with a clear message
        // rather than later.
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        // Builds and sets up the started activity; the old one stays alive and is not touched.
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** The screen's refresh button relaunches it. */
    private static stock_valuation relaunch(stock_valuation screen) {
        screen.findViewById(R.id.refresh).performClick();
        // Refresh starts a new stock_valuation instance, and that instance is returned.
        return next(screen, stock_valuation.class);
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** A cell of a table row, scrolled into view as a user would. */
    private static String cell(RecyclerView list, int position, int id) {
        // A holder is bound only after a layout pass, so each poll advances the looper 20 ms until
        // the scrolled-to position has one.
        list.scrollToPosition(position);
        waitFor("row " + position, () -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            return list.findViewHolderForAdapterPosition(position) != null;
        });
        return ((TextView) list.findViewHolderForAdapterPosition(position).itemView.findViewById(id)).getText().toString();
    }

    private static RecyclerView list(Activity a, int id, int rows) {
        RecyclerView list = a.findViewById(id);
        // The adapter is set once the reply comes, so this waits for both the adapter and the
        // exact row count.
        waitFor(rows + " rows", () -> list.getAdapter() != null && list.getAdapter().getItemCount() == rows);
        return list;
    }

    private static void waitForCounts(stock_valuation screen, int noPrice, int negative) {
        // Both button labels must show the expected counts at the same time.
        waitFor("counts", () -> text(screen, R.id.stockwith_noprice_btn).equals("Items with no price information (" + noPrice + ")")
                && text(screen, R.id.stockwith_negativeclosebalance_btn).equals("Items with -ve stock balance (" + negative + ")"));
    }

    /** J13: the two counts, their lists, and once both are mended the valuation table. */
    @Test
    public void countsListsAndValuationOnceMended() throws Exception {
        // The two rows priced 0.0 in Add entries count as no-price items; the oil is reduced by 3
        // with no stock, giving a balance of -3.
        saveStock(CENTRAL, "Add", row("Basmati Rice 5kg", "10", "40.00", "P1001"), row("Toor Dal 1kg", "4", "0.0", "P1003"));
        saveStock(CENTRAL, "Reduce", row("Sunflower Oil 1L", "3", "0.0", "P1002"));
        saveStock(LAKESIDE, "Add", row("Sugar 1kg", "6", "0.0", "P2003"));

        stock_valuation screen = openFromDrawer();
        waitForCounts(screen, 2, 1);
        // The proceed control stays hidden while either count is above zero.
        assertEquals(View.GONE, screen.findViewById(R.id.stockvaluation_proceed).getVisibility());

        ((Button) screen.findViewById(R.id.stockwith_noprice_btn)).performClick();
        // The no-price button relaunches stock_valuation in its no-price list mode.
        stock_valuation noPrice = next(screen, stock_valuation.class);
        RecyclerView rows = list(noPrice, R.id.mainlist1, 2);
        assertEquals(View.VISIBLE, noPrice.findViewById(R.id.table_stockwithnoprice).getVisibility());
        assertEquals("Sugar 1kg", cell(rows, 0, R.id.his_stk_productname));
        assertEquals(LAKESIDE, cell(rows, 0, R.id.his_shopname1));
        assertEquals("Toor Dal 1kg", cell(rows, 1, R.id.his_stk_productname));

        ((Button) noPrice.findViewById(R.id.stockwith_negativeclosebalance_btn)).performClick();
        stock_valuation negative = next(noPrice, stock_valuation.class);
        rows = list(negative, R.id.mainlist2, 1);
        assertEquals(View.VISIBLE, negative.findViewById(R.id.table_stocknegativeclosebalance).getVisibility());
        assertEquals(View.GONE, negative.findViewById(R.id.table_stockwithnoprice).getVisibility());
        assertEquals("Sunflower Oil 1L", cell(rows, 0, R.id.his_stk_productname));
        // The balance cell shows the negative balance of the oil.
        assertEquals("-3", cell(rows, 0, R.id.his_stockbalance));

        // Mend: price the two lines (E9 as Stock_Details sends it) and receive the missing oil (E8).
        updateStock(noPriceCode("Toor Dal 1kg"), CENTRAL, row("Basmati Rice 5kg", "10", "40.00", "P1001"),
                row("Toor Dal 1kg", "4", "55.00", "P1003"));
        updateStock(noPriceCode("Sugar 1kg"), LAKESIDE, row("Sugar 1kg", "6", "42.50", "P2003"));
        // Receiving 5 oil brings its balance from -3 to 2.
        saveStock(CENTRAL, "Add", row("Sunflower Oil 1L", "5", "120.00", "P1002"));

        // The counts are stored when the replies come; the next launch reads them and offers the valuation.
        screen = relaunch(negative);
        waitForCounts(screen, 0, 0);
        stock_valuation valuation = relaunch(screen);
        assertEquals(View.VISIBLE, valuation.findViewById(R.id.table_stockvaluation).getVisibility());
        assertEquals(View.GONE, valuation.findViewById(R.id.stockwith_noprice).getVisibility());
        // Four rows: every priced product from both shops.
        rows = list(valuation, R.id.mainlist3, 4);
        String[][] expected = {
                {CENTRAL, "Basmati Rice 5kg", "10", "40.00", "400.00"},
                {CENTRAL, "Sunflower Oil 1L", "2", "120.00", "240.00"},
                {CENTRAL, "Toor Dal 1kg", "4", "55.00", "220.00"},
                {LAKESIDE, "Sugar 1kg", "6", "42.50", "255.00"}};
        int[] ids = {R.id.his_shopname1, R.id.his_stk_productname, R.id.his_stockbalance, R.id.his_avgunitcost, R.id.his_avgtotalcost};
        for (int r = 0; r < expected.length; r++) {
            for (int c = 0; c < ids.length; c++) assertEquals(expected[r][c], cell(rows, r, ids[c]));
            // Rows nobody has edited show the Default mode, with altered cost and total equal to
            // the averages.
            assertEquals("Default", cell(rows, r, R.id.his_altered_mode));
            assertEquals(expected[r][3], cell(rows, r, R.id.his_altered_unit_cost));
            assertEquals(expected[r][4], cell(rows, r, R.id.his_altered_total_amount));
        }
    }

    /** Opens the valuation table: the first visit stores both counts, the relaunch shows the table. */
    private stock_valuation openValuation(int rows) {
        stock_valuation first = openFromDrawer();
        // The first visit must see both counts at zero before the relaunch will show the table.
        waitForCounts(first, 0, 0);
        stock_valuation valuation = relaunch(first);
        list(valuation, R.id.mainlist3, rows);
        return valuation;
    }

    /** The row's edit button opens the edit screen. */
    private static stock_valuation_edit edit(stock_valuation valuation, int position) {
        RecyclerView rows = valuation.findViewById(R.id.mainlist3);
        // Scrolls the row into view and waits for its holder, so the edit button exists before it
        // is clicked.
        cell(rows, position, R.id.his_stk_productname);
        rows.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.his_stock_edit_btn).performClick();
        return next(valuation, stock_valuation_edit.class);
    }

    /** Picks an alter mode as the user does; the spinner reports it on the next layout. */
    private static void pickMode(stock_valuation_edit screen, String mode) {
        Spinner spinner = screen.findViewById(R.id.alterMode);
        // The mode is chosen by its label, not by its position.
        for (int i = 0; i < spinner.getCount(); i++) if (spinner.getItemAtPosition(i).equals(mode)) spinner.setSelection(i);
        // The selection callback runs only when the looper advances.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }

    private static void type(Activity a, int id, String value) {
        ((EditText) a.findViewById(id)).setText(value);
    }

    /** J14: the row's edit screen, Manual and Last Purchase Price costs, and Save back to the table. */
    @Test
    public void editRowFillsComputesFetchesAndSaves() throws Exception {
        saveStock(CENTRAL, "Add", row("Basmati Rice 5kg", "10", "40.00", "P1001"));
        // Two receipts, 10 at 40.00 and 6 at 50.00, give a balance of 16 and an average of 700 /
        // 16 = 43.75.
        saveStock(CENTRAL, "Add", row("Basmati Rice 5kg", "6", "50.00", "P1001"));
        stock_valuation_edit screen = edit(openValuation(1), 0);

        assertEquals(CENTRAL, ((Spinner) screen.findViewById(R.id.shopName)).getSelectedItem());
        // The shop is fixed to the row's shop, so its spinner is disabled.
        assertFalse(screen.findViewById(R.id.shopName).isEnabled());
        assertEquals("Basmati Rice 5kg", text(screen, R.id.productName));
        assertEquals("16", text(screen, R.id.closeBalance));
        assertEquals("43.75", text(screen, R.id.avgUnitCost));
        assertEquals("700.00", text(screen, R.id.avgTotalCost));
        assertEquals("Default", ((Spinner) screen.findViewById(R.id.alterMode)).getSelectedItem());
        assertEquals("43.75", text(screen, R.id.alterUnitCost));
        assertEquals("700.00", text(screen, R.id.alterTotalCost));

        pickMode(screen, "Manual");
        assertTrue(screen.findViewById(R.id.alterUnitCost).isEnabled());
        type(screen, R.id.alterUnitCost, "12.5");
        // Manual mode enables the cost field, and the total follows the typed cost: 16 × 12.5 =
        // 200.00.
        assertEquals("200.00", text(screen, R.id.alterTotalCost));

        pickMode(screen, "Last Purchase Price");
        // Last Purchase Price is fetched asynchronously; the latest receipt price is 50.00, and 16
        // × 50.00 = 800.00.
        waitFor("last purchase price", () -> text(screen, R.id.alterUnitCost).equals("50.00"));
        assertEquals("800.00", text(screen, R.id.alterTotalCost));

        screen.findViewById(R.id.save).performClick();
        // Save ends by starting the valuation screen again, which this waits for.
        waitFor("save", () -> shadowOf(screen).peekNextStartedActivity() != null);
        assertEquals("Save Stock Valuation of Basmati Rice 5kg", ShadowToast.getTextOfLatestToast());
        JSONArray stored = valuationRows().getJSONArray(0);
        assertEquals("Last Purchase Price", stored.getString(6));
        assertEquals("50.00", stored.getString(7));

        RecyclerView rows = list(next(screen, stock_valuation.class), R.id.mainlist3, 1);
        assertEquals("Last Purchase Price", cell(rows, 0, R.id.his_altered_mode));
        assertEquals("50.00", cell(rows, 0, R.id.his_altered_unit_cost));
        assertEquals("800.00", cell(rows, 0, R.id.his_altered_total_amount));
        // The table shows the altered mode and cost while the average unit cost stays 43.75.
        assertEquals("43.75", cell(rows, 0, R.id.his_avgunitcost));
    }

    /**
     * The table and proceed control are hidden while both count sections stay visible.
     */
    private static void assertBlocked(stock_valuation screen) {
        assertEquals(View.GONE, screen.findViewById(R.id.table_stockvaluation).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.stockvaluation_proceed).getVisibility());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.stockwith_noprice).getVisibility());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.stockwith_negativeclosebalance).getVisibility());
    }

    /** The gate: either count alone keeps the valuation closed; a priced-less Reduce line is no "no price" item. */
    @Test
    public void eitherCountKeepsValuationClosed() throws Exception {
        saveStock(CENTRAL, "Add", row("Basmati Rice 5kg", "10", "40.00", "P1001"), row("Toor Dal 1kg", "4", "0.0", "P1003"));
        // Reducing 3 of the 10 rice leaves 7, so nothing is negative, and the unpriced Reduce line
        // is not counted, giving counts (1, 0).
        saveStock(CENTRAL, "Reduce", row("Basmati Rice 5kg", "3", "0.0", "P1001"));
        stock_valuation screen = openFromDrawer();
        waitForCounts(screen, 1, 0);
        // Even a relaunch with a non-zero count keeps the table closed.
        screen = relaunch(screen);
        waitForCounts(screen, 1, 0);
        assertBlocked(screen);

        updateStock(noPriceCode("Toor Dal 1kg"), CENTRAL, row("Basmati Rice 5kg", "10", "40.00", "P1001"),
                row("Toor Dal 1kg", "4", "55.00", "P1003"));
        // Reducing 2 Sugar at a shop with no Sugar gives a negative balance, so the counts become
        // (0, 1).
        saveStock(LAKESIDE, "Reduce", row("Sugar 1kg", "2", "0.0", "P2003"));
        screen = relaunch(screen);
        waitForCounts(screen, 0, 1);
        screen = relaunch(screen);
        waitForCounts(screen, 0, 1);
        assertBlocked(screen);
    }

    /** The edit screen's total = balance x cost in each mode, and the costs Save refuses. */
    @Test
    public void editTotalsAndRefusedCosts() throws Exception {
        saveStock(CENTRAL, "Add", row("Basmati Rice 5kg", "10", "40.00", "P1001"), row("Green Tea 100g", "5", "20.00", "P1005"));
        // The rice balance is 10 - 4 = 6 and the tea balance is 5 - 5 = 0.
        saveStock(CENTRAL, "Reduce", row("Basmati Rice 5kg", "4", "0.0", "P1001"), row("Green Tea 100g", "5", "0.0", "P1005"));
        stock_valuation valuation = openValuation(2);
        stock_valuation_edit screen = edit(valuation, 0);
        assertEquals("6", text(screen, R.id.closeBalance));

        pickMode(screen, "Manual");
        type(screen, R.id.alterUnitCost, "2.345");
        // 6 × 2.345 = 14.07, shown to two decimals.
        assertEquals("14.07", text(screen, R.id.alterTotalCost));
        type(screen, R.id.alterUnitCost, "");
        // An empty cost gives a 0.00 total, and Save refuses it.
        assertEquals("0.00", text(screen, R.id.alterTotalCost));
        screen.findViewById(R.id.save).performClick();
        assertEquals("This field is required", ((EditText) screen.findViewById(R.id.alterUnitCost)).getError().toString());

        pickMode(screen, "Default");
        assertFalse(screen.findViewById(R.id.alterUnitCost).isEnabled());
        // Default brings back the average cost 40.00 and locks the field; 6 × 40.00 = 240.00.
        assertEquals("40.00", text(screen, R.id.alterUnitCost));
        assertEquals("240.00", text(screen, R.id.alterTotalCost));

        // A zero balance gives a 0.00 total whatever the cost, and Save refuses it too.
        screen = edit(valuation, 1);
        assertEquals("Green Tea 100g", text(screen, R.id.productName));
        pickMode(screen, "Last Purchase Price");
        stock_valuation_edit tea = screen;
        waitFor("last purchase price", () -> text(tea, R.id.alterUnitCost).equals("20.00"));
        // With a balance of 0 the fetched cost of 20.00 still gives a total of 0.00.
        assertEquals("0.00", text(screen, R.id.alterTotalCost));
        screen.findViewById(R.id.save).performClick();
        // Save refuses even though a cost is present, because the total is zero.
        assertEquals("This field is required", ((EditText) screen.findViewById(R.id.alterUnitCost)).getError().toString());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        // Neither refused save started the valuation screen.
        assertNull(shadowOf(screen).getNextStartedActivity());
        JSONArray stored = valuationRows();
        assertEquals("Default", stored.getJSONArray(0).getString(6));
        // Neither refused save changed the stored modes; both rows are still Default.
        assertEquals("Default", stored.getJSONArray(1).getString(6));
    }

    /** Stored shop details that do not parse (here emptied): the screen and a row's edit screen still open. */
    @Test
    public void unreadableShopDetailsStillOpen() throws Exception {
        saveStock(CENTRAL, "Add", row("Basmati Rice 5kg", "10", "40.00", "P1001"));
        stock_valuation valuation = openValuation(1);
        RuntimeEnvironment.getApplication().getSharedPreferences("UserDetails", Context.MODE_PRIVATE).edit()
                .putString("shopDetails", "").commit();
        valuation = relaunch(valuation);
        // The shop filter spinner ends up empty, yet the table still lists the row with the shop
        // name from the server.
        assertEquals(0, ((Spinner) valuation.findViewById(R.id.shops1)).getCount());
        assertEquals(CENTRAL, cell(list(valuation, R.id.mainlist3, 1), 0, R.id.his_shopname1));

        // The row's edit screen opens too; with no shop to send, the server refuses the save.
        stock_valuation_edit screen = edit(valuation, 0);
        assertEquals("Basmati Rice 5kg", text(screen, R.id.productName));
        screen.findViewById(R.id.save).performClick();
        // The server refuses the save, which shows as the failure toast.
        waitFor("refusal", () -> "Failed To Save Stock Valuation of Basmati Rice 5kg".equals(ShadowToast.getTextOfLatestToast()));
    }

    /** The edit screen's total while a cost is typed: a lone "." waits for the digits; a comma locale keeps the dot. */
    @Test
    public void editTotalWhileTyping() throws Exception {
        saveStock(CENTRAL, "Add", row("Basmati Rice 5kg", "12", "40.00", "P1001"));
        stock_valuation valuation = openValuation(1);
        stock_valuation_edit screen = edit(valuation, 0);
        pickMode(screen, "Manual");
        type(screen, R.id.alterUnitCost, ".");
        // A lone "." counts as zero, so the total reads 0.00 rather than showing an error.
        assertEquals("0.00", text(screen, R.id.alterTotalCost));
        type(screen, R.id.alterUnitCost, ".5");
        // 12 × 0.5 = 6.00.
        assertEquals("6.00", text(screen, R.id.alterTotalCost));

        // On a device with a comma decimal locale the totals keep the dot, so a zero total is refused.
        Locale locale = Locale.getDefault();
        try {
            Locale.setDefault(Locale.GERMANY);
            screen = edit(valuation, 0);
            // Under the German locale the Default total 12 × 40.00 = 480.00 still uses a dot.
            assertEquals("480.00", text(screen, R.id.alterTotalCost));
            pickMode(screen, "Manual");
            type(screen, R.id.alterUnitCost, "2.5");
            // 12 × 2.5 = 30.00.
            assertEquals("30.00", text(screen, R.id.alterTotalCost));
            type(screen, R.id.alterUnitCost, "0");
            screen.findViewById(R.id.save).performClick();
            assertEquals("This field is required", ((EditText) screen.findViewById(R.id.alterUnitCost)).getError().toString());
        } finally {
            // Restores the locale so later tests are not affected.
            Locale.setDefault(locale);
        }
    }

    /** The no-price list's search shows the matching lines on the screen the user is on. */
    @Test
    public void searchShowsMatchingNoPriceLines() throws Exception {
        saveStock(CENTRAL, "Add", row("Toor Dal 1kg", "4", "0.0", "P1003"));
        saveStock(LAKESIDE, "Add", row("Sugar 1kg", "6", "0.0", "P2003"));
        stock_valuation screen = openFromDrawer();
        // Two unpriced lines, one at each shop, give counts (2, 0).
        waitForCounts(screen, 2, 0);
        screen.findViewById(R.id.stockwith_noprice_btn).performClick();
        stock_valuation noPrice = next(screen, stock_valuation.class);
        list(noPrice, R.id.mainlist1, 2);
        type(noPrice, R.id.search_common_name1, "Toor");
        // The search relaunches stock_valuation with the typed filter.
        noPrice.findViewById(R.id.search1).performClick();
        // The system hands a relaunch that asks for SINGLE_TOP to this screen; otherwise CLEAR_TOP recreates it.
        Intent relaunch = shadowOf(noPrice).getNextStartedActivity();
        // Whichever instance would receive the intent is the one whose list is checked.
        stock_valuation shown = (relaunch.getFlags() & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0 ? noPrice
                : Robolectric.buildActivity(stock_valuation.class, relaunch).setup().get();
        // Only the line whose name matches the search remains.
        assertEquals("Toor Dal 1kg", cell(list(shown, R.id.mainlist1, 1), 0, R.id.his_stk_productname));
    }
}
