/*
 * Tests the history screen's two lists, purchase and stock, with Robolectric. Data is seeded by
 * posting straight to the local backend, then the screen is opened through login and the drawer,
 * and each test idles the main looper until the server's answer arrives. They check the rows
 * shown, the filters and date pickers, the clear buttons, the edit button's intent and the .xls
 * exports read back through the FileProvider URI. A search counts as answered when the list gets a
 * new adapter, since every answer installs one. The tall screen set by the Config qualifier lays
 * out every row, so text() finds a view holder for each.
 */
package com.evvenix.call.call.call.purchaseandstock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Calendar;
import java.util.Locale;

/** J10 purchase history and J11 stock history (drawer "History", tabs 0 and 1) with their .xls downloads. */
@Config(qualifiers = "w1000dp-h4000dp")
public class HistoryTest extends BackendTestBase {

    /**
     * Temporary external storage, made fresh for each test; download() looks for the exported file
     * under it.
     */
    private File storage;
    /**
     * The server's date columns start in yyyy-MM-dd form, so rows and sheet cells are checked with
     * startsWith against this.
     */
    private final String today = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new java.util.Date());

    @Before
    public void externalStorage() throws Exception {
        // Must run before any screen exports, as useExternalStorage also clears FileProvider's
        // cached roots.
        storage = useExternalStorage();
    }

    /**
     * Saves a purchase as user 501 through the backend's form endpoint; a Credit purchase sends no
     * payment lines and puts the amount in paymentamount, and an updateStock other than "1" sends
     * the Consumable category; products are a JSON array of name, quantity, price and product code
     * rows.
     */
    private void savePurchase(String shop, String vendor, String bill, String status, String mode, String amount,
                              String updateStock, String products) throws Exception {
        boolean credit = status.equals("Credit");
        JSONObject reply = post("save-purchase-stock", "loguserid", "501", "type", "save_purchase_stock_data", "shop_name", shop,
                "vendorname", vendor, "billnumber", bill, "payment", status,
                "payment_details", credit ? "[]" : "[[\"" + mode + "\",\"" + amount + "\"]]",
                "input_credit", "false", "taxType", "", "taxAmount", "", "paymentamount", credit ? amount : "",
                "paymentreference", "REF-" + bill, "transaction_details", "Groceries", "remarks", "",
                "totaltransaction", amount, "updatestock", updateStock, "purchase_category", updateStock.equals("1") ? "" : "Consumable",
                "amount_bill", amount, "storagelocation", "Rack-P", "product_details", products);
        // Every seeding call must succeed, or the test stops here before any screen opens.
        assertEquals("true", reply.getString("success"));
    }

    /**
     * Saves a stock entry; the storage location is sent only for Add, so Reduce rows show an empty
     * location.
     */
    private void saveStock(String shop, String status, String resource, String products) throws Exception {
        JSONObject reply = post("save-stock", "loguserid", "501", "type", "save_stock_data", "shop_name", shop, "stock_status", status,
                "stock_resource", resource, "stock_reference", "SR-" + resource, "stk_remarks", "",
                "total_amount", "0.00", "storage_location", status.equals("Add") ? "Rack-S" : "", "product_details", products);
        assertEquals("true", reply.getString("success"));
    }

    /** Logs in and opens "History" from the main screen's drawer. */
    private purchase_History openHistory() {
        // logIn returns the intent the login screen starts, and MainActivity opens with it as
        // after a real login.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, logIn(TAG, PASSWORD)).setup().get();
        ((NavigationView) main.findViewById(R.id.side_navigation_menu)).getMenu().performIdentifierAction(R.id.history_page, 0);
        return Robolectric.buildActivity(purchase_History.class, shadowOf(main).getNextStartedActivity()).setup().get();
    }

    /**
     * -1 means no answer has set an adapter yet, which keeps it distinct from an answer with no
     * rows.
     */
    private static int rows(RecyclerView list) {
        return list.getAdapter() == null ? -1 : list.getAdapter().getItemCount();
    }

    private static void waitForRows(RecyclerView list, int count) {
        waitFor(count + " rows", () -> rows(list) == count);
        // The extra 100 ms lets the RecyclerView lay out the new rows so their view holders exist.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /** Clicks a search button and waits for the answer to replace the list's rows. */
    private static void search(purchase_History history, int button, RecyclerView list) {
        // Each answer installs a new adapter, so the change of identity marks the answer even when
        // the row count stays the same.
        RecyclerView.Adapter<?> before = list.getAdapter();
        history.findViewById(button).performClick();
        waitFor("search answer", () -> list.getAdapter() != before);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    private static String shown(purchase_History history, int id) {
        return ((TextView) history.findViewById(id)).getText().toString();
    }

    private static String text(RecyclerView list, int row, int id) {
        // This is null for a row not laid out, which the tall screen from the Config prevents.
        View item = list.findViewHolderForAdapterPosition(row).itemView;
        return ((TextView) item.findViewById(id)).getText().toString();
    }

    @SuppressWarnings("unchecked")
    private static void select(Spinner spinner, String value) {
        // getPosition returns -1 for a value not in the spinner; the assert then reports the
        // missing value.
        spinner.setSelection(((ArrayAdapter<String>) spinner.getAdapter()).getPosition(value));
        assertEquals(value, spinner.getSelectedItem());
    }

    private static Calendar cal(int offset) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DATE, offset);
        return c;
    }

    /**
     * In the same dd-MM-yyyy form as the screen's date fields, so the two compare directly.
     */
    private static String day(int offset) {
        return new SimpleDateFormat("dd-MM-yyyy", Locale.US).format(cal(offset).getTime());
    }

    /** Opens the field's date picker and picks the day the given number of days from today. */
    private static void pick(EditText field, int offset) {
        field.performClick();
        // The click opens the picker, so the latest dialog is that picker.
        DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
        Calendar c = cal(offset);
        dialog.updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
        // The positive button fires the screen's date listener, which writes the field once the
        // looper idles.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Clicks download, waits for the chooser, checks the offered viewer intent and returns the sheet read through it. */
    private Sheet download(purchase_History history, int button, String prefix, String from, String to) throws Exception {
        history.findViewById(button).performClick();
        // The export runs on its own thread, so the test waits for the chooser it posts back.
        waitFor("chooser", () -> shadowOf(history).peekNextStartedActivity() != null);
        Intent chooser = shadowOf(history).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent view = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("application/vnd.ms-excel", view.getType());
        assertTrue((view.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        // Example: prefix Stock_History with the default week gives Stock_History_<from>_<to>.xls,
        // both dates in dd-MM-yyyy.
        String name = prefix + "_" + from + "_" + to + ".xls";
        File file = new File(storage, Environment.DIRECTORY_DOWNLOADS + "/EvveNix/" + name);
        assertTrue(file.getPath(), file.isFile());
        // Checked after the chooser, because the toast is shown in the same UI step.
        assertEquals("Saved: " + file.getAbsolutePath(), ShadowToast.getTextOfLatestToast());
        Uri uri = view.getData();
        assertEquals("com.evvenix.call.call.call.purchaseandstock.fileprovider", uri.getAuthority());
        // Reading through the content resolver checks that the FileProvider URI resolves to the
        // written file.
        try (InputStream in = RuntimeEnvironment.getApplication().getContentResolver().openInputStream(uri)) {
            return new HSSFWorkbook(in).getSheetAt(0);
        }
    }

    private static String cells(Row row) {
        StringBuilder s = new StringBuilder();
        // Cells are joined with "|"; numeric cells print as doubles, so Sl No 2 reads "2.0".
        row.forEach(cell -> s.append(s.length() == 0 ? "" : "|").append(cell.toString()));
        return s.toString();
    }

    @Test
    public void purchaseHistoryListsSearchesClearsAndDownloads() throws Exception {
        // Two purchases: a paid one that updates stock and a credit one that does not.
        savePurchase("Central-Mart", "Acme Traders", "B-101", "Paid", "Cash", "150.00", "1",
                "[[\"Basmati Rice 5kg\",\"2\",\"75.00\",\"P1001\"]]");
        savePurchase("Lakeside-Mart", "Bharat Supplies", "B-202", "Credit", "", "80.00", "0", "[]");
        purchase_History history = openHistory();
        RecyclerView list = history.findViewById(R.id.mainlist);
        assertEquals(day(-7), shown(history, R.id.from_date));
        assertEquals(day(0), shown(history, R.id.to_date));
        waitForRows(list, 2);
        int[] ids = {R.id.his_purchasecode, R.id.his_shopname, R.id.his_purchase_vendor_name, R.id.his_purchase_billno,
                R.id.his_purchase_paymentstatus, R.id.his_purchase_modeofpayment, R.id.his_purchase_paymentamt,
                R.id.his_purchase_total_transaction, R.id.his_purchase_stkupd_status};
        // The newer purchase is listed first; the credit purchase shows its mode as "Khata" and
        // its stock update as "No".
        String[][] expected = {
                {"PUR1002", "Lakeside-Mart", "Bharat Supplies", "B-202", "Credit", "Khata", "80.00", "80.00", "No"},
                {"PUR1001", "Central-Mart", "Acme Traders", "B-101", "Paid", "Cash", "150.00", "150.00", "Yes"}};
        for (int r = 0; r < 2; r++) {
            for (int i = 0; i < ids.length; i++) assertEquals(expected[r][i], text(list, r, ids[i]));
            assertTrue(text(list, r, R.id.his_purchase_date).startsWith(today));
        }

        Sheet sheet = download(history, R.id.btn_download_xl, "Purchase_History", day(-7), day(0));
        assertEquals("Sl No|Purchase Code|Shop Name|Purchase By|Vendor Name|Bill No|Payment Status|Mode of Payment|Amount"
                + "|Stock Reference|Txn Details|Total Transaction|Stock Update Status|Purchase Date", cells(sheet.getRow(0)));
        // getLastRowNum is zero-based, so 2 means the header plus two data rows; row 2 is the
        // older purchase with Sl No 2.
        assertEquals(2, sheet.getLastRowNum());
        assertTrue(cells(sheet.getRow(2)), cells(sheet.getRow(2)).startsWith(
                "2.0|PUR1001|Central-Mart|Ravi Kumar|Acme Traders|B-101|Paid|Cash|150.00|REF-B-101|Groceries|150.00|1|" + today));

        Spinner shop = history.findViewById(R.id.shops);
        Spinner status = history.findViewById(R.id.paymentstatus);
        EditText name = history.findViewById(R.id.search_common_name);
        select(shop, "Central-Mart");
        select(status, "Paid");
        name.setText("acme");
        // Shop, status and name together leave only the first purchase; the lower-case "acme"
        // still matches the vendor name.
        search(history, R.id.search, list);
        assertEquals(1, rows(list));
        assertEquals("PUR1001", text(list, 0, R.id.his_purchasecode));

        // Clear resets all three spinners and the name, including the payment mode spinner that
        // was never changed.
        history.findViewById(R.id.clear).performClick();
        assertEquals("All", shop.getSelectedItem());
        assertEquals("All", status.getSelectedItem());
        assertEquals("All", ((Spinner) history.findViewById(R.id.payment_mode)).getSelectedItem());
        assertEquals("", name.getText().toString());

        name.setText("nobody");
        search(history, R.id.search, list);
        assertEquals(0, rows(list));
        assertEquals("No Record Found", ShadowToast.getTextOfLatestToast());
        // With an empty list the download button only toasts, and no chooser is started.
        history.findViewById(R.id.btn_download_xl).performClick();
        assertEquals("No data to download", ShadowToast.getTextOfLatestToast());
        assertEquals(null, shadowOf(history).getNextStartedActivity());
    }

    @Test
    public void stockHistoryListsSearchesEditsAndDownloads() throws Exception {
        // Two stock entries of one product and a purchase that updates stock; the purchase shows
        // in the stock list as an Add line with a purchase code and no stock code.
        saveStock("Central-Mart", "Add", "Ravi Wholesale", "[[\"Toor Dal 1kg\",\"5\",\"90.00\",\"P1003\"]]");
        saveStock("Central-Mart", "Reduce", "Kitchen", "[[\"Toor Dal 1kg\",\"2\",\"90.00\",\"P1003\"]]");
        savePurchase("Lakeside-Mart", "Sugar Co", "B-303", "Paid", "UPI", "420.00", "1",
                "[[\"Sugar 1kg\",\"10\",\"42.00\",\"P2003\"]]");
        purchase_History history = openHistory();
        RecyclerView list = history.findViewById(R.id.stk_mainlist);
        assertEquals(day(-7), shown(history, R.id.stk_from_date));
        assertEquals(day(0), shown(history, R.id.stk_to_date));
        waitForRows(list, 3);
        int[] ids = {R.id.his_stockcode, R.id.his_stock_purchasecode, R.id.his_shopname1, R.id.his_stockby,
                R.id.his_stock_resource_name, R.id.his_stockreference, R.id.his_storageLocation, R.id.his_stockstatus,
                R.id.his_stk_productcode, R.id.his_stk_productname, R.id.his_stock_quantity, R.id.his_stock_price,
                R.id.his_stock_totalamt};
        // Totals are quantity times price: 10 × 42.00 = 420.00, 2 × 90.00 = 180.00, 5 × 90.00 =
        // 450.00.
        String[][] expected = {
                {"", "PUR1001", "Lakeside-Mart", "Ravi Kumar", "Sugar Co", "B-303", "Rack-P", "Add", "P2003", "Sugar 1kg", "10", "42.00", "420.00"},
                {"STK1002", "", "Central-Mart", "Ravi Kumar", "Kitchen", "SR-Kitchen", "", "Reduce", "P1003", "Toor Dal 1kg", "2", "90.00", "180.00"},
                {"STK1001", "", "Central-Mart", "Ravi Kumar", "Ravi Wholesale", "SR-Ravi Wholesale", "Rack-S", "Add", "P1003", "Toor Dal 1kg", "5", "90.00", "450.00"}};
        for (int r = 0; r < 3; r++) {
            for (int i = 0; i < ids.length; i++) assertEquals(expected[r][i], text(list, r, ids[i]));
            assertTrue(text(list, r, R.id.his_stock_date).startsWith(today));
        }

        // The edit button hands the entry to the main screen's stock page (J8); a purchase's line goes by its purchase code.
        for (String[] row : new String[][] {{"2", "STK1001"}, {"0", "PUR1001"}}) {
            list.findViewHolderForAdapterPosition(Integer.parseInt(row[0])).itemView.findViewById(R.id.his_stock_edit_btn).performClick();
            Intent edit = shadowOf(history).getNextStartedActivity();
            assertEquals(MainActivity.class.getName(), edit.getComponent().getClassName());
            assertEquals(row[1], edit.getStringExtra("stkcode"));
            assertEquals("Stock_Page", edit.getStringExtra("pagetype2"));
        }

        Sheet sheet = download(history, R.id.stk_btn_download_xl, "Stock_History", day(-7), day(0));
        assertEquals("Sl No|Stock Code|Purchase Code|Shop Name|Stock Updated By|Resource Name|Stock Reference|Storage Location"
                + "|Stock Status|Product Code|Product Name|Quantity|Price|Total Amount|Stock Date", cells(sheet.getRow(0)));
        // Three data rows under the header; the last is the oldest entry, with Sl No 3.
        assertEquals(3, sheet.getLastRowNum());
        String last = cells(sheet.getRow(3));
        assertTrue(last, last.startsWith("3.0|STK1001|") && last.contains("|Central-Mart|Ravi Kumar|Ravi Wholesale"
                + "|SR-Ravi Wholesale|Rack-S|Add|P1003|Toor Dal 1kg|5|90.00|450.00|" + today));

        Spinner shop = history.findViewById(R.id.stk_shops);
        Spinner status = history.findViewById(R.id.stk_status);
        EditText name = history.findViewById(R.id.stk_search_common_name);
        // This shop with Reduce and "dal" matches only the Reduce entry.
        select(shop, "Central-Mart");
        select(status, "Reduce");
        name.setText("dal");
        search(history, R.id.stk_search, list);
        assertEquals(1, rows(list));
        assertEquals("STK1002", text(list, 0, R.id.his_stockcode));

        history.findViewById(R.id.stk_clear).performClick();
        assertEquals("All", shop.getSelectedItem());
        assertEquals("All", status.getSelectedItem());
        assertEquals("", name.getText().toString());
    }

    @Test
    public void historyOpensAndSearchesWhenNoPaymentModesOrShopsAreStored() throws Exception {
        savePurchase("Central-Mart", "Acme Traders", "B-101", "Paid", "Cash", "150.00", "0", "[]");
        saveStock("Central-Mart", "Add", "Opening", "[[\"Toor Dal 1kg\",\"4\",\"0.00\",\"P1003\"]]");
        logIn(TAG, PASSWORD);
        // Overwritten after login, so the screen opened next sees empty shop and payment mode
        // lists.
        RuntimeEnvironment.getApplication().getSharedPreferences("UserDetails", 0).edit()
                .putString("paymentMode", "").putString("shopDetails", "").commit();
        purchase_History history = Robolectric.buildActivity(purchase_History.class).setup().get();
        RecyclerView list = history.findViewById(R.id.mainlist);
        waitForRows(list, 1);
        // A search with the empty shop spinner sends an empty shop name and still finds the
        // purchase.
        search(history, R.id.search, list);
        assertEquals(1, rows(list));
        assertEquals("B-101", text(list, 0, R.id.his_purchase_billno));
        // Only the saveStock entry is listed here, as the purchase was saved with updateStock "0".
        waitForRows(history.findViewById(R.id.stk_mainlist), 1);
    }

    @Test
    public void datesAndFiltersNarrowBothLists() throws Exception {
        savePurchase("Central-Mart", "Acme Traders", "B-101", "Paid", "Cash", "150.00", "0", "[]");
        savePurchase("Central-Mart", "Acme Traders", "B-102", "Partly Paid", "UPI", "60.00", "0", "[]");
        saveStock("Central-Mart", "Add", "Old Supplier", "[[\"Green Tea 100g\",\"3\",\"50.00\",\"P1005\"]]");
        saveStock("Central-Mart", "Add", "New Supplier", "[[\"Green Tea 100g\",\"4\",\"50.00\",\"P1005\"]]");
        // The first entry is moved ten days back through the stock page's update (E9).
        assertEquals("true", post("update-stock", "loguserid", "501", "type", "update_stock_data", "hidden_stockcode", "STK1001",
                "stk_update_date", day(-10), "shop_name", "Central-Mart", "stock_status", "Add",
                "stock_resource", "Old Supplier", "stock_reference", "", "stk_remarks", "", "total_amount", "150.00",
                "storage_location", "", "product_details", "[[\"Green Tea 100g\",\"3\",\"50.00\",\"P1005\"]]").getString("success"));
        purchase_History history = openHistory();

        // Purchase tab: the mode filter, then a picked date range outside the purchases, then clear.
        RecyclerView purchases = history.findViewById(R.id.mainlist);
        waitForRows(purchases, 2);
        // Only the second purchase was paid by UPI.
        select(history.findViewById(R.id.payment_mode), "UPI");
        search(history, R.id.search, purchases);
        assertEquals(1, rows(purchases));
        assertEquals("B-102", text(purchases, 0, R.id.his_purchase_billno));
        pick(history.findViewById(R.id.from_date), -12);
        pick(history.findViewById(R.id.to_date), -8);
        assertEquals(day(-12), shown(history, R.id.from_date));
        assertEquals(day(-8), shown(history, R.id.to_date));
        search(history, R.id.search, purchases);
        // Both purchases are dated today, so a range from 12 to 8 days back finds none.
        assertEquals(0, rows(purchases));
        history.findViewById(R.id.clear).performClick();
        assertEquals(day(-7), shown(history, R.id.from_date));
        assertEquals(day(0), shown(history, R.id.to_date));

        // Stock tab: opens on the last seven days only; a picked range finds the older entry.
        RecyclerView stock = history.findViewById(R.id.stk_mainlist);
        // The moved entry is ten days old, outside the default week, so only the newer entry
        // shows.
        waitForRows(stock, 1);
        assertEquals("New Supplier", text(stock, 0, R.id.his_stock_resource_name));
        pick(history.findViewById(R.id.stk_from_date), -12);
        pick(history.findViewById(R.id.stk_to_date), -8);
        search(history, R.id.stk_search, stock);
        // The range from 12 to 8 days back holds only the entry moved ten days back.
        assertEquals(1, rows(stock));
        assertEquals("STK1001", text(stock, 0, R.id.his_stockcode));
    }
}
