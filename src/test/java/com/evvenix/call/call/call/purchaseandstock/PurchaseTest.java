/*
 * Drives the Purchase Details fragment through Robolectric against the backend that
 * BackendTestBase provides, covering a new purchase, an edit from history, barcode scans, tax
 * fields and row totals. Each test logs in, builds MainActivity through openMain, then types,
 * clicks and selects on the fragment's views and checks both the on-screen totals and what the
 * backend stored. Seeding and checking go straight to backend endpoints through post, not through
 * the UI. The page field is shared state that openMain sets, and every view helper reads through
 * it, so openMain must run before any of them. One test points the purchaseandstock.domain system
 * property at a server that cuts its replies short, and restores the property in a finally block.
 */
package com.evvenix.call.call.call.purchaseandstock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.vision.Detector;
import com.google.android.gms.vision.barcode.Barcode;
import com.google.android.material.navigation.NavigationView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Locale;
import java.util.Set;

/**
 * The Purchase Details tab against the backend: a new purchase (J4), editing one from the history
 * list (J5), a barcode scan (J6), then the rules they rest on.
 */
public class PurchaseTest extends BackendTestBase {

    /**
     * The Purchase_Details fragment of the last MainActivity that openMain built; all view lookups
     * go through its root view, so it is null, and every helper throws, until openMain has run.
     */
    private Purchase_Details page;

    // ------------------------------------------------------------------ J4 new purchase

    @Test
    public void newPurchaseWithTwoPaymentsAndStockIsSaved() throws Exception {
        // Two purchases in two shops give the vendor search two vendors that match "acme"; only
        // the one saved under the shop selected below is expected as a suggestion.
        save("Lakeside-Mart", "Acme Traders", "[]", "[]");   // an earlier purchase to suggest from
        save("Central-Mart", "Acme Wholesale", "[]", "[]");
        openMain(logIn(TAG, PASSWORD));
        assertEquals("Central-Mart", ((Spinner) view(R.id.shopName)).getSelectedItem().toString());
        // Position 1 is Lakeside-Mart, as the stored head's title checked after the save confirms.
        select(R.id.shopName, 1);

        AutoCompleteTextView vendor = view(R.id.vendorName);
        type(R.id.vendorName, "acme");
        // The suggestion adapter is filled after a backend reply, so the test waits until it
        // exists and holds exactly the one Lakeside-Mart vendor.
        waitFor("vendor suggestions", () -> vendor.getAdapter() != null && vendor.getAdapter().getCount() == 1);
        assertEquals("Acme Traders", vendor.getAdapter().getItem(0));
        // Set directly rather than picked from the dropdown; the vendor field only needs its text.
        vendor.setText("Acme Traders");
        type(R.id.billNo, "INV-77");
        // Mode position 0 is Cash and 2 is UPI, as the stored payments show; 500 + 300 gives the
        // 800.00 transaction total.
        addPayment(0, "500");
        addPayment(2, "300");
        assertEquals("800.00", text(view(R.id.totalTransaction)));
        // The newest payment row is shown first, so row 0 holds the UPI 300 added second.
        assertEquals("UPI", rowText(R.id.multipayment_recycle_view, 0, R.id.paymentmode_textview));
        assertEquals("300.00", rowText(R.id.multipayment_recycle_view, 0, R.id.paymentAmountTextView));
        type(R.id.paymentReference, "NEFT-9");
        type(R.id.txnDetails, "Monthly stock");

        // Turns on stock entry; the save then goes through save2 and stores stock_update_status 1.
        click(R.id.updateStock);
        type(R.id.storageLocation, "Rack-A1");
        AutoCompleteTextView product = view(R.id.productName);
        type(R.id.productName, "basm");
        // The suggestion reads "name - brand", yet completion puts only the name in the field and
        // fills the code P2001 and a default quantity of 1.
        waitFor("product suggestions", () -> product.isPopupShowing() && product.getAdapter().getCount() == 1);
        assertEquals("Basmati Rice 5kg - Golden Field", product.getAdapter().getItem(0));
        product.setListSelection(0);
        product.performCompletion();
        assertEquals("Basmati Rice 5kg", text(product));
        assertEquals("P2001", text(view(R.id.productCode)));
        assertEquals("1", text(view(R.id.pos_item_quantity)));
        type(R.id.pos_item_quantity, "10");
        type(R.id.pos_item_rate, "50");
        // The row amount is quantity times rate: 10 × 50 = 500.00.
        assertEquals("500.00", text(view(R.id.pos_item_amount)));
        click(R.id.pos_add_item2);

        // Moving focus from the code field to the name field makes the page look the name up by
        // code; the wait covers the backend reply.
        type(R.id.productCode, "P2003");
        view(R.id.productName).requestFocus();
        waitFor("name from code", () -> text(product).equals("Sugar 1kg"));
        type(R.id.pos_item_quantity, "3");
        type(R.id.pos_item_rate, "100");
        click(R.id.pos_add_item2);
        // The new Sugar row (3 × 100 = 300.00) sits at row 0, and the item total 500 + 300 =
        // 800.00 equals the transaction total, which save2 requires.
        assertEquals("Sugar 1kg", rowText(R.id.pos_recycle_view, 0, R.id.item_name));
        assertEquals("300.00", rowText(R.id.pos_recycle_view, 0, R.id.item_amt));
        assertEquals("800.00", text(view(R.id.totalAmount)));

        click(R.id.save2);
        // After the confirmation toast every field, total and list of the form is expected back at
        // its empty state.
        waitFor("save reply", () -> "Purchase and Stock Data Saved".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("", text(view(R.id.vendorName)));
        assertEquals("0.00", text(view(R.id.totalAmount)));
        assertEquals("0.00", text(view(R.id.totalTransaction)));
        assertEquals(0, rows(R.id.pos_recycle_view));
        assertEquals(0, rows(R.id.multipayment_recycle_view));

        // The history lists the newest purchase first, so index 0 is the purchase just saved, not
        // one of the two seeded earlier.
        JSONObject saved = load(purchases().getJSONObject(0).getString("purchase_code"));
        JSONObject head = saved.getJSONArray("purchasedata").getJSONObject(0);
        // Joining eight head fields with "|" checks them all in one assert; "Paid" and stock
        // status 1 come from the payments and the stock rows.
        assertEquals("Lakeside-Mart|Acme Traders|INV-77|Paid|NEFT-9|Monthly stock|800.00|1",
                String.join("|", head.getString("title"), head.getString("vendor_name"), head.getString("bill_number"),
                        head.getString("pay_status"), head.getString("pay_reference"), head.getString("product_description"),
                        head.getString("total_transaction"), head.getString("stock_update_status")));
        // Payments and stock rows are stored in the order the screen showed them, newest first.
        assertEquals("UPI 300.00, Cash 500.00", payments(saved));
        assertEquals("Sugar 1kg P2003 3 100.00 Rack-A1, Basmati Rice 5kg P2001 10 50.00 Rack-A1", stockLines(saved));
    }

    @Test
    public void creditPurchaseOnlyIsSavedAndIncompleteFormsSendNothing() throws Exception {
        openMain(logIn(TAG, PASSWORD));
        // Validation stops at the first empty field in the order vendor, bill number, payment
        // amount, setting an error on that field and sending nothing.
        click(R.id.save);
        assertEquals("This field is required", ((EditText) view(R.id.vendorName)).getError().toString());
        type(R.id.vendorName, "Bharat Supplies");
        click(R.id.save);
        // Filling the vendor clears its error on the next save attempt, which then stops at the
        // bill number.
        assertNull(((EditText) view(R.id.vendorName)).getError());
        assertEquals("This field is required", ((EditText) view(R.id.billNo)).getError().toString());
        type(R.id.billNo, "C-9");
        click(R.id.save);
        assertEquals("Add Atleast One Payment Amount", ((EditText) view(R.id.paymentAmount)).getError().toString());

        // Mode position 1 is Credit or Debit Card; the row is added only to show that Credit
        // removes it.
        addPayment(1, "50");
        assertEquals("Credit or Debit Card", rowText(R.id.multipayment_recycle_view, 0, R.id.paymentmode_textview));
        select(R.id.paymentStatus, 2);   // Credit drops the payment rows of a new purchase
        assertEquals(0, rows(R.id.multipayment_recycle_view));
        // Credit forces Khata and hides the add-payment button, so the single amount typed next
        // becomes the transaction total directly.
        assertEquals("Khata", ((Spinner) view(R.id.paymentMode)).getSelectedItem().toString());
        assertEquals(View.GONE, view(R.id.add_multiple_payment).getVisibility());
        type(R.id.paymentAmount, "1500");
        assertEquals("1500.00", text(view(R.id.totalTransaction)));
        type(R.id.paymentReference, "Khata-3");
        type(R.id.txnDetails, "Festival order");
        // Purchase type position 1 is stored as purchase_category Asset.
        select(R.id.purchaseType, 1);
        click(R.id.save);
        // Without stock the plain save button is used, and its reply toast differs from the
        // purchase-and-stock one.
        waitFor("save reply", () -> "Purchase Data Save".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("", text(view(R.id.billNo)));
        assertEquals(1, purchases().length());
        JSONObject saved = load(purchases().getJSONObject(0).getString("purchase_code"));
        JSONObject head = saved.getJSONArray("purchasedata").getJSONObject(0);
        // Stock status 0 and an empty stockdata array show nothing was stored as stock.
        assertEquals("Credit 1500.00 1500.00 0 Asset", String.join(" ", head.getString("pay_status"), head.getString("pay_amount"),
                head.getString("total_transaction"), head.getString("stock_update_status"), head.getString("purchase_category")));
        assertEquals(0, saved.getJSONArray("stockdata").length());

        // purchase and stock whose bill total differs from the transaction total is refused
        type(R.id.vendorName, "Bharat Supplies");
        type(R.id.billNo, "C-10");
        select(R.id.paymentStatus, 2);
        type(R.id.paymentAmount, "100");
        type(R.id.paymentReference, "Khata-4");
        type(R.id.txnDetails, "Festival order");
        click(R.id.updateStock);
        // 2 × 40 = 80.00 of stock against a transaction total of 100.00, so the two totals differ.
        addItem("", "Loose Jaggery", "2", "40");
        click(R.id.save2);
        assertEquals("Total transaction and Total amount must be Same.", ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());   // no request went out
        // The history still holds only the credit purchase, so nothing was stored.
        assertEquals(1, purchases().length());
    }

    // ------------------------------------------------------------------ J5 edit from history

    @Test
    public void purchaseOpenedFromHistoryRowIsLoadedAndUpdated() throws Exception {
        // One seeded Lakeside-Mart purchase, bill D-12, Paid, 800.00 with cgst_sgst 18.00 and
        // Rack-B2, holding UPI 300 and Cash 500 and two stock rows.
        save("Lakeside-Mart", "Delta Foods", "[[\"UPI\",\"300\"],[\"Cash\",\"500\"]]",
                "[[\"Sugar 1kg\",\"3\",\"100\",\"P2003\"],[\"Bath Soap 125g\",\"10\",\"50\",\"P2004\"]]");
        // The edit is reached through the real navigation: the side menu action starts
        // purchase_History, whose intent is taken from the shadow and built.
        MainActivity home = Robolectric.buildActivity(MainActivity.class, logIn(TAG, PASSWORD)).setup().get();
        ((NavigationView) home.findViewById(R.id.side_navigation_menu)).getMenu().performIdentifierAction(R.id.history_page, 0);
        purchase_History history = Robolectric.buildActivity(purchase_History.class, shadowOf(home).getNextStartedActivity())
                .setup().get();
        RecyclerView list = history.findViewById(R.id.mainlist);
        waitFor("history rows", () -> list.getAdapter() != null && list.getAdapter().getItemCount() == 1);
        // Without a measure and layout pass the list has no view holders and the position lookup
        // returns null.
        layOut(list);
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.his_purchase_edit_btn).performClick();

        // The edit button starts MainActivity again with the chosen purchase.
        openMain(shadowOf(history).getNextStartedActivity());
        waitFor("purchase loaded", () -> text(view(R.id.vendorName)).equals("Delta Foods"));
        Spinner shop = view(R.id.shopName);
        assertEquals("Lakeside-Mart", shop.getSelectedItem().toString());
        // The shop of a loaded purchase cannot be changed.
        assertFalse(shop.isEnabled());
        assertEquals("D-12", text(view(R.id.billNo)));
        assertEquals("Paid", ((Spinner) view(R.id.paymentStatus)).getSelectedItem().toString());
        // The loaded rows appear in reverse of the seeded order: Cash before UPI, Bath Soap before
        // Sugar.
        assertEquals("Cash", rowText(R.id.multipayment_recycle_view, 0, R.id.paymentmode_textview));
        assertEquals("800.00", text(view(R.id.totalTransaction)));
        // The stored cgst_sgst amount of 18.00 is split evenly into 9.0 for each field.
        assertEquals("9.0", text(view(R.id.cgstField)));
        assertEquals("9.0", text(view(R.id.sgstField)));
        assertEquals("Rack-B2", text(view(R.id.storageLocation)));
        assertEquals("Bath Soap 125g", rowText(R.id.pos_recycle_view, 0, R.id.item_name));
        assertEquals("800.00", text(view(R.id.totalAmount)));
        // A loaded purchase offers update2 in place of save2.
        assertEquals(View.VISIBLE, view(R.id.update2).getVisibility());
        assertEquals(View.GONE, view(R.id.save2).getVisibility());

        // Cash 500 becomes 600, so the transactions total 600 + 300 = 900.00.
        View popup = openRow(R.id.multipayment_recycle_view, 0, R.id.pos_card_view_payment);
        ((EditText) popup.findViewById(R.id.pos_edit_text4)).setText("600");
        popup.findViewById(R.id.popup_save).performClick();
        popup = openRow(R.id.pos_recycle_view, 1, R.id.pos_card_view_item);
        // Row 1 is Sugar at 3 × 100; changing the quantity to 4 recomputes the popup amount at
        // once to 400.00, so items total 500 + 400 = 900.00, matching the payments.
        assertEquals("3.000", text(popup.findViewById(R.id.pos_edit_text2)));
        ((EditText) popup.findViewById(R.id.pos_edit_text2)).setText("4");
        assertEquals("400.00", text(popup.findViewById(R.id.pos_edit_text4)));
        popup.findViewById(R.id.popup_save).performClick();
        assertEquals("900.00", text(view(R.id.totalTransaction)));
        assertEquals("900.00", text(view(R.id.totalAmount)));
        click(R.id.update2);
        waitFor("update reply", () -> "Purchase and Stock Data Updated".equals(ShadowToast.getTextOfLatestToast()));

        JSONArray all = purchases();
        // The update changed the existing purchase rather than adding a second one.
        assertEquals(1, all.length());
        JSONObject saved = load(all.getJSONObject(0).getString("purchase_code"));
        assertEquals("Cash 600.00, UPI 300.00", payments(saved));
        assertEquals("Bath Soap 125g P2004 10 50.00 Rack-B2, Sugar 1kg P2003 4 100.00 Rack-B2", stockLines(saved));
        JSONObject head = saved.getJSONArray("purchasedata").getJSONObject(0);
        // The tax amount stays 18.00, the sum of the two 9.0 fields.
        assertEquals("900.00 cgst_sgst 18.00", String.join(" ", head.getString("total_transaction"),
                head.getString("tax_type"), head.getString("tax_amount")));
    }

    // ------------------------------------------------------------------ J6 barcode scan

    @Test
    public void scannedBarcodeAddsItsProductAndUnknownOneIsRefused() throws Exception {
        useCamera();
        openMain(logIn(TAG, PASSWORD));
        click(R.id.updateStock);

        // Opening the scanner shows the camera container and hides the purchase form.
        click(R.id.barcode_scan);
        assertEquals(View.VISIBLE, view(R.id.surface_view_container).getVisibility());
        assertEquals(View.GONE, view(R.id.purchase_layout).getVisibility());
        // A known barcode adds one row with quantity 1.000 and closes the scanner again.
        scan(page.barcodeDetector, "8901000000028");
        waitFor("scanned row", () -> rows(R.id.pos_recycle_view) == 1);
        assertEquals("Sunflower Oil 1L", rowText(R.id.pos_recycle_view, 0, R.id.item_name));
        assertEquals("1.000", rowText(R.id.pos_recycle_view, 0, R.id.item_qty));
        assertEquals("P1002", rowText(R.id.pos_recycle_view, 0, R.id.product_id));
        assertEquals(View.GONE, view(R.id.surface_view_container).getVisibility());
        assertEquals(View.VISIBLE, view(R.id.purchase_layout).getVisibility());

        click(R.id.barcode_scan);
        // An unknown barcode only raises a toast; the row from the first scan stays the only one.
        scan(page.barcodeDetector, "4000000000000");
        waitFor("unknown barcode", () -> "Product does not exists in Shop".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1, rows(R.id.pos_recycle_view));

        click(R.id.barcode_scan);
        // Two children on the third opening show the earlier scans left no camera view behind;
        // closing brings the count back to one.
        assertEquals(2, ((ViewGroup) view(R.id.surface_view_container)).getChildCount());
        click(R.id.surfaceView_close_button);
        assertEquals(View.GONE, view(R.id.surface_view_container).getVisibility());
        assertEquals(View.VISIBLE, view(R.id.purchase_layout).getVisibility());
        assertEquals(1, ((ViewGroup) view(R.id.surface_view_container)).getChildCount());
    }

    @Test
    public void closedScannerReleasesTheCameraAndACutOffLookupAddsNothing() throws Exception {
        useCamera();
        Intent main = logIn(TAG, PASSWORD);
        // The fake server sends headers and one chunk of a success body, then closes without the
        // final chunk, so the app's lookup fails partway through the body.
        ServerSocket cutting = cuttingOff("{\"success\":\"true\",\"product_name\":\"Sunflower Oil 1L\",\"shop_product_code\":\"P1002\"}\n");
        try {
            // Set before the page opens, so the page's requests go to the cutting server.
            System.setProperty("purchaseandstock.domain", "http://127.0.0.1:" + cutting.getLocalPort() + "/");
            openMain(main);
            click(R.id.updateStock);
            click(R.id.barcode_scan);
            Detector<Barcode> detector = page.barcodeDetector;
            // The processor is read by reflection; it is present while the scanner is open.
            assertNotNull(processor(detector));
            click(R.id.surfaceView_close_button);
            assertNull(processor(detector));   // released with its camera source

            click(R.id.barcode_scan);
            // Remembering the latest dialog lets the wait tell when the lookup's own dialog has
            // appeared and been dismissed.
            Dialog before = ShadowDialog.getLatestDialog();
            scan(page.barcodeDetector, "8901000000028");
            waitFor("lookup", () -> ShadowDialog.getLatestDialog() != before && !ShadowDialog.getLatestDialog().isShowing());
            // The cut-off reply added no row even though its first line carried a matching
            // product.
            assertEquals(0, rows(R.id.pos_recycle_view));
        } finally {
            cutting.close();
            // Puts the domain back on the shared backend so later tests reach it.
            System.setProperty("purchaseandstock.domain", "http://127.0.0.1:" + backend.port() + "/");
        }
    }

    // ------------------------------------------------------------------ rules

    @Test
    public void taxTypeAndAmountFollowTheGstFields() throws Exception {
        openMain(logIn(TAG, PASSWORD));
        fillPurchase("T-1");
        // Input credit shows the GST fields and makes a CGST or IGST value required.
        click(R.id.inputCredit);
        assertEquals(View.VISIBLE, view(R.id.gstField).getVisibility());
        click(R.id.save);
        assertEquals("This field is required", ((EditText) view(R.id.cgstField)).getError().toString());

        type(R.id.cgstField, "9");
        // A CGST value disables IGST.
        assertFalse(view(R.id.igstField).isEnabled());
        // Typing into remarks moves focus away from CGST, which copies its value into SGST.
        type(R.id.remarks, "cgst");
        assertEquals("9", text(view(R.id.sgstField)));
        click(R.id.save);
        // The bill field is cleared once the save reply arrives, so its emptiness marks the save
        // as done.
        waitFor("first save", () -> text(view(R.id.billNo)).isEmpty());

        fillPurchase("T-2");
        // An IGST value disables and empties CGST, so only igst is stored.
        type(R.id.igstField, "12.5");
        assertFalse(view(R.id.cgstField).isEnabled());
        assertEquals("", text(view(R.id.cgstField)));
        click(R.id.save);
        waitFor("second save", () -> text(view(R.id.billNo)).isEmpty());

        // Newest first: index 1 is T-1 with 9 + 9 = 18.00, index 0 is T-2 with 12.5 shown as
        // 12.50.
        assertEquals("cgst_sgst 18.00", tax(purchases().getJSONObject(1)));
        assertEquals("igst 12.50", tax(purchases().getJSONObject(0)));
    }

    @Test
    public void cgstStillFocusedWhenSaveIsTappedIsSavedWithSgst() throws Exception {
        openMain(logIn(TAG, PASSWORD));
        fillPurchase("T-3");
        click(R.id.inputCredit);
        type(R.id.cgstField, "9");   // a tap on Save leaves the focus in CGST, so SGST is still empty
        click(R.id.save);
        waitFor("save", () -> text(view(R.id.billNo)).isEmpty());
        // The save still stores 18.00, so an SGST left empty is filled from CGST at save time.
        assertEquals("cgst_sgst 18.00", tax(purchases().getJSONObject(0)));
    }

    @Test
    public void productRowsMergeByCodeAndTotalsFollowEveryChange() throws Exception {
        openMain(logIn(TAG, PASSWORD));
        click(R.id.updateStock);
        // A quantity of 0 is refused with a toast and no row is added.
        addItem("", "Loose Jaggery", "0", "25");
        assertEquals("Enter A Valid Product", ShadowToast.getTextOfLatestToast());
        assertEquals(0, rows(R.id.pos_recycle_view));

        // Rows with the same code merge: P1001 holds 2 + 1.5 = 3.500 in its original place below
        // the newer Jaggery row, which has no code and stays apart; 175 + 100 = 275.00.
        addItem("P1001", "Basmati Rice 5kg", "2", "50");
        addItem("", "Loose Jaggery", "4", "25");
        addItem("P1001", "Basmati Rice 5kg", "1.5", "50");
        assertEquals(2, rows(R.id.pos_recycle_view));
        assertEquals("Basmati Rice 5kg", rowText(R.id.pos_recycle_view, 1, R.id.item_name));
        assertEquals("3.500", rowText(R.id.pos_recycle_view, 1, R.id.item_qty));
        assertEquals("P1001", rowText(R.id.pos_recycle_view, 1, R.id.product_id));
        assertEquals("275.00", text(view(R.id.totalAmount)));
        // Another unit makes 4.5 × 50 = 225 + 100 = 325.00.
        addItem("P1001", "Basmati Rice 5kg", "1", "50");
        assertEquals("4.500", rowText(R.id.pos_recycle_view, 1, R.id.item_qty));
        assertEquals("325.00", text(view(R.id.totalAmount)));

        // Row 0 is Jaggery; a rate of 0 is refused, a rate of 30 gives 4 × 30 = 120 + 225 =
        // 345.00, and deleting the row leaves 225.00.
        View popup = openRow(R.id.pos_recycle_view, 0, R.id.pos_card_view_item);
        ((EditText) popup.findViewById(R.id.pos_edit_text3)).setText("0");
        popup.findViewById(R.id.popup_save).performClick();
        assertEquals("Value cannot be empty", ShadowToast.getTextOfLatestToast());
        ((EditText) popup.findViewById(R.id.pos_edit_text3)).setText("30");
        popup.findViewById(R.id.popup_save).performClick();
        assertEquals("345.00", text(view(R.id.totalAmount)));
        rowView(R.id.pos_recycle_view, 0).findViewById(R.id.delete_item).performClick();
        assertEquals(1, rows(R.id.pos_recycle_view));
        assertEquals("225.00", text(view(R.id.totalAmount)));

        // 200 + 25 = 225.00; row 1 is the older Cash 200, so deleting it leaves 25.00.
        addPayment(0, "200");
        addPayment(1, "25");
        assertEquals("225.00", text(view(R.id.totalTransaction)));
        rowView(R.id.multipayment_recycle_view, 1).findViewById(R.id.delete_payment).performClick();
        assertEquals("25.00", text(view(R.id.totalTransaction)));
    }

    @Test
    public void rowsWhoseDeleteIsTappedTwiceQuicklyAreRemovedOnce() throws Exception {
        openMain(logIn(TAG, PASSWORD));
        click(R.id.updateStock);
        addItem("P1001", "Basmati Rice 5kg", "2", "50");
        addItem("", "Loose Jaggery", "4", "25");
        addPayment(0, "200");
        addPayment(1, "100");
        // Each pair holds a list and the delete button of its rows.
        for (int[] list : new int[][] {{R.id.pos_recycle_view, R.id.delete_item}, {R.id.multipayment_recycle_view, R.id.delete_payment}}) {
            View delete = rowView(list[0], 0).findViewById(list[1]);
            delete.performClick();
            delete.performClick();   // before the list is laid out again
            // The second tap on the stale row removes nothing more.
            assertEquals(1, rows(list[0]));
        }
        // Deleting row 0 of each list removed the newer entry: Jaggery (100) and the card payment
        // (100), leaving Basmati 2 × 50 and Cash 200.
        assertEquals("100.00", text(view(R.id.totalAmount)));
        assertEquals("200.00", text(view(R.id.totalTransaction)));
    }

    @Test
    public void pickFromAFilteredDropdownFillsThatProductAndSearchesShareOneQueue() throws Exception {
        openMain(logIn(TAG, PASSWORD));
        click(R.id.updateStock);
        AutoCompleteTextView name = view(R.id.productName);
        // Threads are recorded before any search so that later searches can be checked for new
        // ones.
        Set<Thread> threads = volleyThreads();
        type(R.id.productName, "1kg");
        waitFor("two suggestions", () -> name.isPopupShowing() && name.getAdapter().getCount() == 2);
        backend.stop();   // no new reply, so the dropdown filters the last one by the new text
        type(R.id.productName, "Salt");
        // Of the two "1kg" suggestions only the salt one matches "Salt".
        waitFor("filtered dropdown", () -> name.getAdapter().getCount() == 1);
        name.setListSelection(0);
        name.performCompletion();
        assertEquals("P1004", text(view(R.id.productCode)));
        assertEquals("Iodised Salt 1kg", text(name));
        assertEquals(threads, volleyThreads());   // one request queue for the page, not one per search
    }

    @Test
    public void threeDecimalQuantityRowsAreDeletedAndEditedInTheTotal() throws Exception {
        openMain(logIn(TAG, PASSWORD));
        click(R.id.updateStock);
        addItem("", "Loose Jaggery", "0.331", "3");   // 0.993, shown as 0.99
        assertEquals("0.99", text(view(R.id.totalAmount)));
        rowView(R.id.pos_recycle_view, 0).findViewById(R.id.delete_item).performClick();
        // Deleting the row brings the total to exactly 0.00, not a leftover fraction.
        assertEquals("0.00", text(view(R.id.totalAmount)));

        addItem("", "Loose Jaggery", "0.331", "3");
        View popup = openRow(R.id.pos_recycle_view, 0, R.id.pos_card_view_item);
        ((EditText) popup.findViewById(R.id.pos_edit_text2)).setText("1");
        popup.findViewById(R.id.popup_save).performClick();
        assertEquals("3.00", text(view(R.id.totalAmount)));
    }

    @Test
    public void totalsAndRowEditsWorkUnderADecimalCommaLocale() throws Exception {
        openMain(logIn(TAG, PASSWORD));
        click(R.id.updateStock);
        Locale before = Locale.getDefault();
        // The German locale writes decimals with a comma, yet totals are still expected in dot
        // form and merged quantities still add up.
        Locale.setDefault(Locale.GERMANY);
        try {
            addItem("P1001", "Basmati Rice 5kg", "2", "50");
            addItem("", "Loose Jaggery", "4", "25");
            addItem("P1001", "Basmati Rice 5kg", "1.5", "50");
            assertEquals("275.00", text(view(R.id.totalAmount)));
            View popup = openRow(R.id.pos_recycle_view, 1, R.id.pos_card_view_item);
            ((EditText) popup.findViewById(R.id.pos_edit_text3)).setText("60");   // the merged 3.500 stays as shown
            popup.findViewById(R.id.popup_save).performClick();
            // 3.5 × 60 = 210 + 100 = 310.00.
            assertEquals("310.00", text(view(R.id.totalAmount)));
            addItem("P1001", "Basmati Rice 5kg", "1", "60");
            // The merge adds 1 to 3.5: 4.5 × 60 = 270 + 100 = 370.00.
            assertEquals("370.00", text(view(R.id.totalAmount)));
            addPayment(0, "300");
            addPayment(1, "70");
            assertEquals("370.00", text(view(R.id.totalTransaction)));
        } finally {
            Locale.setDefault(before);
        }
    }

    // ------------------------------------------------------------------ helpers

    private void openMain(Intent intent) {
        // setup takes the activity to resumed; idling the main looper then runs posted work so the
        // fragment exists, and if no Purchase_Details is found, page keeps its previous value.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof Purchase_Details) page = (Purchase_Details) f;
        }
    }

    /**
     * The unchecked cast lets callers assign to any View type; a wrong type fails with
     * ClassCastException at the call site.
     */
    @SuppressWarnings("unchecked")
    private <T extends View> T view(int id) {
        return (T) page.getView().findViewById(id);
    }

    private void type(int id, String text) {
        EditText field = view(id);
        // Focusing first makes focus-change listeners fire as they do for a user, such as the CGST
        // to SGST copy when focus leaves CGST.
        field.requestFocus();
        field.setText(text);
    }

    private void click(int id) {
        // Idling afterwards lets work the click handler posted finish before the next step.
        view(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void select(int spinner, int position) {
        ((Spinner) view(spinner)).setSelection(position);
        // The layout pass lets the spinner report its new selection, and the idle runs the
        // listener's posted call.
        layOut(page.getView());
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String text(View v) {
        return ((TextView) v).getText().toString();
    }

    /**
     * Picks the mode by spinner position, types the amount and adds the row.
     */
    private void addPayment(int mode, String amount) {
        ((Spinner) view(R.id.paymentMode)).setSelection(mode);
        type(R.id.paymentAmount, amount);
        click(R.id.add_multiple_payment);
    }

    /** A product row as typed, without the code lookup (the code field never takes focus). */
    private void addItem(String code, String name, String qty, String rate) {
        ((EditText) view(R.id.productCode)).setText(code);
        // The code is set without focus, so no lookup replaces the typed name.
        type(R.id.productName, name);
        type(R.id.pos_item_quantity, qty);
        type(R.id.pos_item_rate, rate);
        click(R.id.pos_add_item2);
    }

    /**
     * One Cash payment of 100 is enough for the plain save to pass validation.
     */
    private void fillPurchase(String bill) {
        type(R.id.vendorName, "Tax Vendor");
        type(R.id.billNo, bill);
        addPayment(0, "100");
        type(R.id.paymentReference, "Ref");
        type(R.id.txnDetails, "Taxed");
    }

    /** A server that starts every reply, sends its first line and then drops the connection. */
    private static ServerSocket cuttingOff(String firstLine) throws Exception {
        // Port 0 takes any free port, bound only to the loopback address.
        ServerSocket server = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        Thread answering = new Thread(() -> {
            while (true) {
                try (Socket s = server.accept()) {
                    // Reads the request once, up to 8192 bytes, without parsing it.
                    s.getInputStream().read(new byte[8192]);
                    // The chunk size is the character count, which equals the UTF-8 byte count for
                    // the ASCII body used; closing the socket then cuts the reply before the final
                    // zero-length chunk.
                    s.getOutputStream().write(("HTTP/1.1 200 OK\r\nTransfer-Encoding: chunked\r\n\r\n"
                            + Integer.toHexString(firstLine.length()) + "\r\n" + firstLine + "\r\n").getBytes(StandardCharsets.UTF_8));
                } catch (IOException e) {
                    // Closing the server makes accept throw, which ends this loop.
                    return;
                }
            }
        });
        // A daemon thread does not keep the JVM running after the tests.
        answering.setDaemon(true);
        answering.start();
        return server;
    }


    /** The processor the app set on the detector; releasing the detector drops it. */
    private static Object processor(Detector<?> detector) throws Exception {
        // Detector offers no getter for its processor, so the field is found by its type and read
        // reflectively; it reads null once the detector has released it.
        for (Field f : Detector.class.getDeclaredFields()) {
            if (f.getType() == Detector.Processor.class) {
                f.setAccessible(true);
                return f.get(detector);
            }
        }
        // Fails the test if the library has no field of that type.
        throw new AssertionError("no processor field");
    }

    private static void layOut(View v) {
        // A 2000-pixel-wide exact width and a height of up to 5000 give a list room to create
        // holders for its rows.
        v.measure(View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.AT_MOST));
        v.layout(0, 0, 2000, v.getMeasuredHeight());
    }

    private int rows(int list) {
        // Counts adapter items, not laid-out views, so it holds even before a layout pass.
        return ((RecyclerView) view(list)).getAdapter().getItemCount();
    }

    private View rowView(int list, int row) {
        RecyclerView rv = view(list);
        // Lays the list out first so a holder exists for the row; a row beyond the laid-out height
        // has none and the lookup throws.
        layOut(rv);
        return rv.findViewHolderForAdapterPosition(row).itemView;
    }

    private String rowText(int list, int row, int id) {
        return text(rowView(list, row).findViewById(id));
    }

    /** Taps a row and returns the edit popup it opens. */
    private View openRow(int list, int row, int card) {
        rowView(list, row).findViewById(card).performClick();
        // The tapped card opens a popup window, read as the latest one the application shadow has
        // seen.
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
    }

    /**
     * Stores a Paid purchase of 800.00 as the app's save sends it (E5), bill D-12 with a cgst_sgst
     * tax of 18.00, and its stock when there are product rows.
     */
    private void save(String shop, String vendor, String payments, String products) throws Exception {
        // Stock status 1 and an empty category with product rows, status 0 and category Asset
        // without; payments and products are passed as JSON array text.
        boolean stock = !products.equals("[]");
        post("save-purchase-stock", "type", "save_purchase_stock_data", "loguserid", "501", "shop_name", shop,
                "vendorname", vendor, "billnumber", "D-12", "payment", "Paid", "payment_details", payments,
                "input_credit", "true", "taxType", "cgst_sgst", "taxAmount", "18.00", "paymentreference", "Chq-5",
                "transaction_details", "Weekly", "totaltransaction", "800.00", "updatestock", stock ? "1" : "0",
                "purchase_category", stock ? "" : "Asset", "amount_bill", "800.00", "storagelocation", "Rack-B2",
                "product_details", products);
    }

    private JSONArray purchases() {
        // Any failure becomes an AssertionError that fails the test.
        try {
            return post("purchase-and-stock-history", "type", "all_purchase_stock_history", "loguserid", "501").getJSONArray("data");
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    private JSONObject load(String code) throws Exception {
        // Loads one purchase as the edit page would, with a purchasedata head and a stockdata
        // list.
        return post("edit-purchase-and-stock", "purchasecode", code, "pagetype", "Purchase_Page");
    }

    private String tax(JSONObject historyRow) throws Exception {
        // Loads the full purchase behind a history row and reads the tax from its head.
        JSONObject head = load(historyRow.getString("purchase_code")).getJSONArray("purchasedata").getJSONObject(0);
        return head.getString("tax_type") + " " + head.getString("tax_amount");
    }

    private static String payments(JSONObject loaded) throws Exception {
        // Each purchasedata row is one payment; they are joined as "mode amount" separated by ",
        // ".
        JSONArray rows = loaded.getJSONArray("purchasedata");
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < rows.length(); i++) {
            s.append(i == 0 ? "" : ", ").append(rows.getJSONObject(i).getString("pay_mode")).append(' ')
                    .append(rows.getJSONObject(i).getString("pay_amount"));
        }
        return s.toString();
    }

    private static String stockLines(JSONObject loaded) throws Exception {
        // Each stockdata row becomes "name code qty price location", joined by ", ".
        JSONArray rows = loaded.getJSONArray("stockdata");
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < rows.length(); i++) {
            JSONObject r = rows.getJSONObject(i);
            s.append(i == 0 ? "" : ", ").append(String.join(" ", r.getString("item_name"), r.getString("product_code"),
                    r.getString("qty"), r.getString("price"), r.getString("storage_location")));
        }
        return s.toString();
    }
}
