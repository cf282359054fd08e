/*
 * Exercises the Stock Details tab of MainActivity through its real views, using the backend to set
 * up data and to check results. openStockTab builds the main screen from an intent and stores the
 * tab's root view in the root field. The view, text, type, pick and addRow helpers then act on
 * that root, so each test calls openStockTab before touching fields, and calls it again whenever
 * it switches to a different screen. Backend effects are read back with post, mostly through the
 * stock valuation balance. Because replies are asynchronous, tests wait with waitFor or idle the
 * main looper before asserting.
 */
package com.evvenix.call.call.call.purchaseandstock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;
import com.google.android.material.tabs.TabLayout;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Set;

/** The Stock Details tab: new entries (J7), editing one from the stock history (J8), a negative balance as new stock (J9). */
public class StockEntryTest extends BackendTestBase {

    private static final String SHOP = "Central-Mart";

    /**
     * Holds the Stock Details fragment view of the most recently opened main screen, and every
     * view lookup goes through it.
     */
    private View root;

    /** Starts the main screen with the given intent and keeps its Stock Details tab's views. */
    private MainActivity openStockTab(Intent intent) {
        MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            // If several Stock_Details fragments are attached, the last one wins; if none is, root
            // keeps its earlier value, which is null at the start of a test.
            if (f instanceof Stock_Details) root = f.getView();
        }
        return main;
    }

    @SuppressWarnings("unchecked")
    private <T extends View> T view(int id) {
        // The unchecked cast only fails when a caller assigns the result to the wrong view type.
        return (T) root.findViewById(id);
    }

    private String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    private void type(int id, String value) {
        EditText field = view(id);
        // Focus is given to the field before setting its text, so that moving focus elsewhere
        // later counts as leaving it, as the code-lookup steps do with the quantity field.
        field.requestFocus();
        field.setText(value);
    }

    /** Types into a suggestion field and taps the dropdown entry that starts with choice. */
    private void pick(int id, String typed, String choice) {
        AutoCompleteTextView field = view(id);
        type(id, typed);
        // Waits until the adapter holds the choice and the popup is showing, because the
        // suggestions come from a server reply.
        waitFor("suggestion " + choice, () -> position(field.getAdapter(), choice) >= 0 && field.isPopupShowing());
        // The position is looked up again because the adapter may have refreshed since the wait
        // ended; performCompletion then applies the selected entry as a user tap would.
        field.setListSelection(position(field.getAdapter(), choice));
        field.performCompletion();
    }

    private static int position(ListAdapter adapter, String prefix) {
        // A null adapter or no matching entry gives -1; only the first entry starting with the
        // prefix counts.
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            if (String.valueOf(adapter.getItem(i)).startsWith(prefix)) return i;
        }
        return -1;
    }

    private void addRow(String qty, String rate) {
        type(R.id.pos_item_quantity, qty);
        type(R.id.pos_item_rate, rate);
        // An empty rate is passed through unchanged, and the tests below show that such a row adds
        // 0 to the total.
        view(R.id.pos_add_item2).performClick();
    }

    /** The product row on screen that shows the given name. */
    private View productRow(String name) {
        // Idling first applies pending adapter updates, so the row search sees the list as it is
        // now.
        shadowOf(Looper.getMainLooper()).idle();
        return row(view(R.id.recycle_view), R.id.item_name, name);
    }

    private int rowCount() {
        return ((RecyclerView) view(R.id.recycle_view)).getAdapter().getItemCount();
    }

    private static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** The backend's stock balance of a product (E12 valuation rows), or null when it has none. */
    private String balance(String shop, String product) throws Exception {
        // Each data row is an array whose fields 1, 2 and 3 are compared as shop, product and
        // balance; the first match is returned.
        JSONArray rows = post("allhistory-stock-valuation", "loguserid", "501", "stktype", "stockdetails").getJSONArray("data");
        for (int i = 0; i < rows.length(); i++) {
            JSONArray row = rows.getJSONArray(i);
            if (row.getString(1).equals(shop) && row.getString(2).equals(product)) return row.getString(3);
        }
        return null;
    }

    /** Saves a stock entry straight to the backend (set-up); returns its stock code. */
    private String saveStock(String shop, String status, String rows) throws Exception {
        String msg = post("save-stock", "shop_name", shop, "stock_status", status, "stock_resource", "Depot North",
                "stock_reference", "DC-12", "stk_remarks", "", "total_amount", "0.00", "storage_location", "Bay 2",
                "product_details", rows, "loguserid", "501", "type", "save_stock_data").getString("msg");
        // Returns the text after the last space of the reply message; if the message has no space,
        // lastIndexOf gives -1 and the whole message comes back.
        return msg.substring(msg.lastIndexOf(' ') + 1);
    }

    /** Taps the edit button of the list row that shows text, and returns the intent it starts. */
    private static Intent tapEdit(Activity screen, RecyclerView list, int textId, String text) {
        waitFor("row " + text, () -> {
            // A RecyclerView creates no child views until it is measured and laid out, so each
            // poll lays it out 1080 wide and at most 4000 tall before searching.
            list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.AT_MOST));
            list.layout(0, 0, 1080, list.getMeasuredHeight());
            return row(list, textId, text) != null;
        });
        // Searches again instead of reusing the wait's result, because the row must still be there
        // when it is tapped.
        row(list, textId, text).findViewById(R.id.his_stock_edit_btn).performClick();
        return shadowOf(screen).getNextStartedActivity();
    }

    private static View row(RecyclerView list, int textId, String text) {
        // Only rows currently attached as children are searched, so a row scrolled out of the
        // laid-out height cannot be found.
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView t = list.getChildAt(i).findViewById(textId);
            if (t != null && t.getText().toString().equals(text)) return list.getChildAt(i);
        }
        return null;
    }

    @Test
    public void newStockEntryAddsThenReducesTheBalance() throws Exception {
        openStockTab(logIn(TAG, PASSWORD));
        assertEquals(SHOP, ((Spinner) view(R.id.shopName)).getSelectedItem());
        assertEquals("Add", ((Spinner) view(R.id.stockStatus)).getSelectedItem());

        type(R.id.resourceName, "Acme Traders");
        type(R.id.stockReference, "GRN-7");
        type(R.id.storageaddress, "Rack 4");
        pick(R.id.productName, "Basm", "Basmati Rice 5kg");
        // Picking the product from the dropdown also fills its code.
        assertEquals("P1001", text(R.id.productCode));
        assertEquals("Basmati Rice 5kg", text(R.id.productName));
        addRow("3", "400");
        // Typing a code and then moving focus to quantity starts a lookup that fills the product
        // name.
        type(R.id.productCode, "P1003");
        view(R.id.pos_item_quantity).requestFocus();
        waitFor("code lookup", () -> text(R.id.productName).equals("Toor Dal 1kg"));
        addRow("2.5", "120");
        assertEquals(2, rowCount());
        // 3 × 400 + 2.5 × 120 = 1200 + 300 = 1500.00.
        assertEquals("1500.00", text(R.id.totalAmount));

        view(R.id.save).performClick();
        waitFor("save", () -> "Stock Data Successfully Updated".equals(toast()));
        // A successful save empties the form, resets the total and clears the rows.
        assertEquals("", text(R.id.resourceName));
        assertEquals("0.00", text(R.id.totalAmount));
        assertEquals(0, rowCount());
        assertEquals("3", balance(SHOP, "Basmati Rice 5kg"));
        assertEquals("2.5", balance(SHOP, "Toor Dal 1kg"));

        ((Spinner) view(R.id.stockStatus)).setSelection(1);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Issued To", ((TextView) view(R.id.resourceName)).getHint().toString());
        assertEquals(View.GONE, view(R.id.storageLocation_filed).getVisibility());
        // Resource and reference now suggest values saved by the earlier entry.
        pick(R.id.resourceName, "Acm", "Acme Traders");
        assertEquals("Acme Traders", text(R.id.resourceName));
        pick(R.id.stockReference, "GRN", "GRN-7");
        pick(R.id.productName, "Basm", "Basmati Rice 5kg");
        addRow("1", "");
        ShadowToast.reset();
        view(R.id.save).performClick();
        waitFor("save", () -> "Stock Data Successfully Updated".equals(toast()));
        // The outgoing entry of 1 takes the balance from 3 to 2.
        assertEquals("2", balance(SHOP, "Basmati Rice 5kg"));
    }

    @Test
    public void stockHistoryRowOpensEntryAndUpdateSavesNewQuantity() throws Exception {
        // The returned code is compared with the one the history row later passes on.
        String code = saveStock("Lakeside-Mart", "Reduce", "[[\"Sugar 1kg\",\"4\",\"45\",\"P2003\"],[\"Bath Soap 125g\",\"2\",\"30\",\"P2004\"]]");
        MainActivity main = openStockTab(logIn(TAG, PASSWORD));
        ((NavigationView) main.findViewById(R.id.side_navigation_menu))
                .getMenu().performIdentifierAction(R.id.history_page, 0);
        purchase_History history = Robolectric.buildActivity(purchase_History.class, shadowOf(main).getNextStartedActivity()).setup().get();
        ((TabLayout) history.findViewById(R.id.pos_sliding_tabs)).getTabAt(1).select();
        Fragment tab = null;
        for (Fragment f : history.getSupportFragmentManager().getFragments()) if (f instanceof stock_history) tab = f;
        Intent edit = tapEdit(history, tab.getView().findViewById(R.id.stk_mainlist), R.id.his_stk_productname, "Sugar 1kg");
        // The history row passes the entry's code to the editor as the "stkcode" extra.
        assertEquals(code, edit.getStringExtra("stkcode"));

        MainActivity editor = openStockTab(edit);
        waitFor("entry loaded", () -> text(R.id.resourceName).equals("Depot North"));
        assertEquals(1, ((TabLayout) editor.findViewById(R.id.pos_sliding_tabs)).getSelectedTabPosition());
        Spinner shop = view(R.id.shopName);
        assertEquals("Lakeside-Mart", shop.getSelectedItem());
        // When editing, the shop is fixed but the status can still be changed.
        assertFalse(shop.isEnabled());
        assertEquals("Reduce", ((Spinner) view(R.id.stockStatus)).getSelectedItem());
        assertTrue(view(R.id.stockStatus).isEnabled());
        assertEquals("DC-12", text(R.id.stockReference));
        // The date field shows today's date in dd-MM-yyyy, so the expected value is built from the
        // current clock.
        assertEquals(new SimpleDateFormat("dd-MM-yyyy", Locale.US).format(new Date()), text(R.id.date_picker));
        assertEquals(View.VISIBLE, view(R.id.update).getVisibility());
        assertEquals(View.GONE, view(R.id.save).getVisibility());
        assertEquals(2, rowCount());
        // 4 × 45 + 2 × 30 = 180 + 60 = 240.00.
        assertEquals("240.00", text(R.id.totalAmount));

        View sugar = productRow("Sugar 1kg");
        assertEquals("4.000", ((TextView) sugar.findViewById(R.id.item_qty)).getText().toString());
        sugar.findViewById(R.id.pos_card_view_item).performClick();
        View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        ((EditText) popup.findViewById(R.id.pos_edit_text2)).setText("7");
        popup.findViewById(R.id.popup_save).performClick();
        // The popup sets the sugar quantity to 7, so 7 × 45 + 2 × 30 = 315 + 60 = 375.00.
        assertEquals("375.00", text(R.id.totalAmount));
        view(R.id.update).performClick();
        waitFor("update", () -> "Stock updated".equals(toast()));
        // An outgoing entry of 7 from zero stock leaves -7; after the update, Save is shown again.
        assertEquals("-7", balance("Lakeside-Mart", "Sugar 1kg"));
        assertEquals("-2", balance("Lakeside-Mart", "Bath Soap 125g"));
        assertEquals(View.VISIBLE, view(R.id.save).getVisibility());

        // Stock that came with a purchase: its row carries the purchase code, and the purchase's fields are locked.
        post("save-purchase-stock", "shop_name", "Lakeside-Mart", "vendorname", "Mill Agency", "billnumber", "B-55",
                "payment", "Paid", "payment_details", "[[\"Cash\",\"500\"]]", "input_credit", "false", "taxType", "",
                "taxAmount", "", "paymentamount", "", "paymentreference", "R1", "transaction_details", "wheat",
                "remarks", "", "totaltransaction", "500.00", "updatestock", "1", "purchase_category", "",
                "amount_bill", "500.00", "storagelocation", "Cold room", "loguserid", "501",
                "product_details", "[[\"Whole Wheat Atta 10kg\",\"1\",\"500\",\"P2002\"]]", "type", "save_purchase_stock_data");
        // Searching again reloads the list so that it includes the purchase stock saved just
        // above.
        tab.getView().findViewById(R.id.stk_search).performClick();
        Intent purchaseEdit = tapEdit(history, tab.getView().findViewById(R.id.stk_mainlist), R.id.his_stk_productname, "Whole Wheat Atta 10kg");
        // Rows from a purchase carry a code starting with "PUR".
        assertTrue(purchaseEdit.getStringExtra("stkcode").startsWith("PUR"));
        openStockTab(purchaseEdit);
        waitFor("purchase stock loaded", () -> text(R.id.resourceName).equals("Mill Agency"));
        assertEquals("B-55", text(R.id.stockReference));
        // Every field taken from the purchase is disabled for this entry.
        for (int id : new int[] {R.id.shopName, R.id.stockStatus, R.id.resourceName, R.id.stockReference, R.id.storageaddress, R.id.remarks}) {
            assertFalse(view(id).isEnabled());
        }
    }

    @Test
    public void negativeBalanceRowOpensNewStockForThatShopAndProduct() throws Exception {
        saveStock("Lakeside-Mart", "Reduce", "[[\"Sugar 1kg\",\"4\",\"45\",\"P2003\"]]");
        // An outgoing entry of 4 with no stock leaves a balance of -4, which puts it on the
        // negative-balance list.
        assertEquals("-4", balance("Lakeside-Mart", "Sugar 1kg"));
        MainActivity main = openStockTab(logIn(TAG, PASSWORD));
        ((NavigationView) main.findViewById(R.id.side_navigation_menu))
                .getMenu().performIdentifierAction(R.id.stock_valuation_menu, 0);
        stock_valuation valuation = Robolectric.buildActivity(stock_valuation.class, shadowOf(main).getNextStartedActivity()).setup().get();
        TextView button = valuation.findViewById(R.id.stockwith_negativeclosebalance_btn);
        // The button's count is filled by a reply, so the test waits for "(1)".
        waitFor("negative count", () -> button.getText().toString().endsWith("(1)"));
        button.performClick();
        // Tapping the count opens a second stock_valuation screen that lists the negative rows.
        stock_valuation list = Robolectric.buildActivity(stock_valuation.class, shadowOf(valuation).getNextStartedActivity()).setup().get();
        Intent edit = tapEdit(list, list.findViewById(R.id.mainlist2), R.id.his_stk_productname, "Sugar 1kg");

        openStockTab(edit);
        waitFor("product filled", () -> text(R.id.productName).equals("Sugar 1kg"));
        assertEquals("P2003", text(R.id.productCode));
        Spinner shop = view(R.id.shopName);
        assertEquals("Lakeside-Mart", shop.getSelectedItem());
        assertFalse(shop.isEnabled());
        assertEquals("Add", ((Spinner) view(R.id.stockStatus)).getSelectedItem());
        // A negative-balance row can only be restocked, so both the shop and the "Add" status are
        // locked.
        assertFalse(view(R.id.stockStatus).isEnabled());
        type(R.id.resourceName, "Recount");
        addRow("5", "44");
        view(R.id.save).performClick();
        waitFor("save", () -> "Stock Data Successfully Updated".equals(toast()));
        // -4 + 5 = 1, and with no negative balance left the list comes back empty.
        assertEquals("1", balance("Lakeside-Mart", "Sugar 1kg"));
        assertEquals(0, post("allhistory-stock-valuation", "loguserid", "501", "stktype", "stockNegativeClosebalance")
                .getJSONArray("data").length());
    }

    @Test
    public void rowsMergeByCodeTotalsFollowRowsAndStatusSwitchesTheFields() throws Exception {
        openStockTab(logIn(TAG, PASSWORD));
        pick(R.id.productName, "Green", "Green Tea 100g");
        addRow("2", "10");
        pick(R.id.productName, "Green", "Green Tea 100g");
        addRow("1.5", "12");
        // Both picks fill code P1005, so the second row merges into the first.
        assertEquals(1, rowCount());
        View tea = productRow("Green Tea 100g");
        assertEquals("3.500", ((TextView) tea.findViewById(R.id.item_qty)).getText().toString());
        // The merged row keeps the first rate: quantities 2 + 1.5 = 3.5, and 3.5 × 10 = 35.00.
        assertEquals("35.00", text(R.id.totalAmount));

        // A row without a code never merges; a quantity of 0 adds nothing.
        type(R.id.productName, "Loose Jaggery");
        addRow("1", "");
        type(R.id.productName, "Loose Jaggery");
        addRow("2", "5");
        type(R.id.productName, "Loose Jaggery");
        addRow("0", "5");
        assertEquals("Enter A Valid Product", toast());
        // Rows without a code stay separate, and the zero-quantity row is refused with a toast.
        assertEquals(3, rowCount());
        // 35 + (1 × empty rate = 0) + 2 × 5 = 45.00.
        assertEquals("45.00", text(R.id.totalAmount));

        // The popup refuses a zero rate; deleting a row takes its amount off the total.
        View jaggery = productRow("Loose Jaggery");
        jaggery.findViewById(R.id.pos_card_view_item).performClick();
        View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        ((EditText) popup.findViewById(R.id.pos_edit_text3)).setText("0");
        popup.findViewById(R.id.popup_save).performClick();
        // A rate of 0 is refused with the empty-value message, and the row keeps its amount.
        assertEquals("Value cannot be empty", toast());
        productRow("Green Tea 100g").findViewById(R.id.delete_item).performClick();
        assertEquals(2, rowCount());
        // 45 - 35 = 10.00.
        assertEquals("10.00", text(R.id.totalAmount));

        // An unknown code empties the product fields.
        type(R.id.productCode, "P9999");
        view(R.id.pos_item_quantity).requestFocus();
        waitFor("code lookup", () -> "Product does not exists in Shop".equals(toast()));
        // The unknown code gets a toast and the code field is cleared.
        assertEquals("", text(R.id.productCode));

        // Reduce hides and empties the storage location; Add shows it again, still empty.
        Spinner status = view(R.id.stockStatus);
        type(R.id.storageaddress, "Rack 9");
        status.setSelection(1);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, view(R.id.storageLocation_filed).getVisibility());
        status.setSelection(0);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Received From", ((TextView) view(R.id.resourceName)).getHint().toString());
        assertEquals(View.VISIBLE, view(R.id.storageLocation_filed).getVisibility());
        // Switching to the outgoing status clears the storage location, and switching back does
        // not restore it.
        assertEquals("", text(R.id.storageaddress));

        // Save needs a resource, then at least one row; neither failure sends anything.
        view(R.id.save).performClick();
        assertEquals("This field is required", ((TextView) view(R.id.resourceName)).getError().toString());
        // The top child is deleted each time because deleting shifts the rows up; idling applies
        // the change before the next tap.
        for (int i = rowCount(); i > 0; i--) {
            ((RecyclerView) view(R.id.recycle_view)).getChildAt(0).findViewById(R.id.delete_item).performClick();
            shadowOf(Looper.getMainLooper()).idle();
        }
        type(R.id.resourceName, "Kitchen");
        view(R.id.save).performClick();
        assertEquals("Add Atleast One Product", ((TextView) view(R.id.productName)).getError().toString());
        // The sleep and idle give any request that was wrongly sent time to reach the backend
        // before the empty history is checked.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, post("purchase-and-stock-history", "loguserid", "501", "type", "all_stock_history",
                "stkDifferentiator", "Stock History").getJSONArray("data").length());
    }

    @Test
    public void stockRowsLeaveTheTotalRightOnADoubleTapAndThreeDecimalQuantities() throws Exception {
        openStockTab(logIn(TAG, PASSWORD));
        type(R.id.productName, "Loose Jaggery");
        addRow("2", "5");
        type(R.id.productName, "Rock Salt");
        addRow("1", "20");
        View delete = productRow("Rock Salt").findViewById(R.id.delete_item);
        delete.performClick();
        // The second tap reaches the same view before the list is laid out again, and must not
        // remove another row: 10 + 20 = 30, minus one removal of 20, leaves 10.00.
        delete.performClick();   // before the list is laid out again
        assertEquals(1, rowCount());
        assertEquals("10.00", text(R.id.totalAmount));

        type(R.id.productName, "Rock Salt");
        addRow("0.331", "3");   // 0.993, shown as 0.99
        productRow("Loose Jaggery").findViewById(R.id.delete_item).performClick();
        // 0.331 × 3 = 0.993, shown to two decimals as 0.99 once the 10.00 row is gone.
        assertEquals("0.99", text(R.id.totalAmount));
        productRow("Rock Salt").findViewById(R.id.delete_item).performClick();
        // Removing the last row has to bring the total back to exactly 0.00, with no rounding
        // remainder from 0.993 left behind.
        assertEquals("0.00", text(R.id.totalAmount));
    }

    @Test
    public void pickFromAFilteredDropdownFillsThatProductAndSearchesShareOneQueue() throws Exception {
        openStockTab(logIn(TAG, PASSWORD));
        AutoCompleteTextView name = view(R.id.productName);
        // The Volley threads are recorded before any search so they can be compared at the end.
        Set<Thread> threads = volleyThreads();
        type(R.id.productName, "1kg");
        waitFor("two suggestions", () -> name.isPopupShowing() && name.getAdapter().getCount() == 2);
        // With the backend stopped no new reply arrives, so the dropdown's 2 entries are filtered
        // locally by the new text down to 1.
        backend.stop();   // no new reply, so the dropdown filters the last one by the new text
        type(R.id.productName, "Salt");
        waitFor("filtered dropdown", () -> name.getAdapter().getCount() == 1);
        name.setListSelection(0);
        name.performCompletion();
        // The completion fills the code of the filtered entry, not of the entry at that position
        // in the unfiltered list.
        assertEquals("P1004", text(R.id.productCode));
        assertEquals("Iodised Salt 1kg", text(R.id.productName));
        assertEquals(threads, volleyThreads());   // one request queue for the page, not one per search
    }

    @Test
    public void refusedSaveKeepsTheEntry() throws Exception {
        Intent main = logIn(TAG, PASSWORD);
        // The refusing server answers every request with success "false".
        HttpServer refusing = answering("{\"success\":\"false\",\"msg\":\"Stock entry not saved\"}");
        try {
            // The app reads its server address from this system property, and logIn above has
            // already run against the normal backend.
            System.setProperty("purchaseandstock.domain", "http://127.0.0.1:" + refusing.getAddress().getPort() + "/");
            openStockTab(main);
            type(R.id.resourceName, "Acme Traders");
            type(R.id.productName, "Loose Jaggery");
            addRow("2", "5");
            view(R.id.save).performClick();
            waitFor("save reply", () -> "Failed to Update Stock Data.".equals(toast()));
            // After a refused save the form keeps its resource, its row and its total.
            assertEquals("Acme Traders", text(R.id.resourceName));
            assertEquals(1, rowCount());
            assertEquals("10.00", text(R.id.totalAmount));
        } finally {
            refusing.stop(0);
            // Pointing the property back at the backend port keeps later tests unaffected, even
            // when an assertion fails.
            System.setProperty("purchaseandstock.domain", "http://127.0.0.1:" + backend.port() + "/");
        }
    }

    @Test
    public void stockTotalsAndRowEditsWorkUnderADecimalCommaLocale() throws Exception {
        openStockTab(logIn(TAG, PASSWORD));
        Locale before = Locale.getDefault();
        // Under GERMANY a comma is the decimal separator, which tests whether quantities like
        // "1.5" are still parsed and totals still printed with a dot.
        Locale.setDefault(Locale.GERMANY);
        try {
            for (String qty : new String[] {"2", "1.5"}) {
                ((EditText) view(R.id.productCode)).setText("P1005");
                type(R.id.productName, "Green Tea 100g");
                addRow(qty, "10");
            }
            type(R.id.productName, "Loose Jaggery");
            addRow("2", "5");
            // Merged 3.5 × 10 = 35, plus 2 × 5 = 10, gives 45.00.
            assertEquals("45.00", text(R.id.totalAmount));
            productRow("Green Tea 100g").findViewById(R.id.pos_card_view_item).performClick();
            View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
            ((EditText) popup.findViewById(R.id.pos_edit_text3)).setText("20");   // the merged 3.500 stays as shown
            popup.findViewById(R.id.popup_save).performClick();
            // Changing the rate to 20 gives 3.5 × 20 = 70, plus 10, which is 80.00.
            assertEquals("80.00", text(R.id.totalAmount));
        } finally {
            // The default locale is JVM-wide, so it is restored in finally.
            Locale.setDefault(before);
        }
    }


    /** A server that answers every request with the given text. */
    private static HttpServer answering(String reply) throws Exception {
        // Port 0 lets the system pick a free port, read back later with getAddress().getPort(); a
        // backlog of 0 uses the system default.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            byte[] body = reply.getBytes(StandardCharsets.UTF_8);
            // The declared length equals the body's UTF-8 byte count, so the client reads exactly
            // this reply.
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        return server;
    }
}
