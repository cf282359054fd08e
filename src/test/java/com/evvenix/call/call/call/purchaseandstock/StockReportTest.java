/*
 * Drives the stock report screens end to end against the backend. The helpers first post stock
 * entries the way the app does, and can then move an entry's update date. The tests log in, open
 * the report list from the drawer, tap a row and build the report screen it starts. Each test
 * reads the laid-out rows as "|"-joined texts and sets filters through spinners, a date picker and
 * the user field. It checks summaries, detail lines, grand totals and downloaded .xls sheets
 * against sums worked out from the posted quantities and rates. Stock must be saved before a
 * report opens, because the report loads during setup.
 */
package com.evvenix.call.call.call.purchaseandstock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileInputStream;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/** The stock reports (J15-J17): the report list, the transaction report and the balance report. */
@Config(qualifiers = "w411dp-h891dp")
public class StockReportTest extends BackendTestBase {

    // ------------------------------------------------------------------ backend, as the app calls it

    /** E8 as Stock_Details sends it; rows are {name, qty, rate, code}. Returns the new stock code. */
    private String saveStock(String uid, String shop, String status, String resource, String[]... rows) throws Exception {
        // Each row goes into product_details unchanged as an inner array, and the total adds qty
        // times rate per row. For example, RICE_10 with OIL_2 gives 10*40 + 2*120 = 640.00.
        // Locale.US keeps a dot as the decimal separator whatever the default locale is.
        JSONArray details = new JSONArray();
        double total = 0;
        for (String[] r : rows) {
            details.put(new JSONArray(List.of(r)));
            total += Double.parseDouble(r[1]) * Double.parseDouble(r[2]);
        }
        JSONObject reply = post("save-stock", "shop_name", shop, "stock_status", status, "stock_resource", resource,
                "stock_reference", "REF-" + resource, "stk_remarks", "", "total_amount", String.format(Locale.US, "%.2f", total),
                "storage_location", "", "product_details", details.toString(), "loguserid", uid, "type", "save_stock_data");
        // The whole reply is the failure message, so a rejected save shows the backend's answer.
        // Success must be the string "true".
        assertEquals(reply.toString(), "true", reply.getString("success"));
        // The stock code is whatever follows the prefix in msg. If the prefix is missing, the
        // whole msg comes back.
        return reply.getString("msg").replace("Stock saved as ", "");
    }

    /** E9 as Stock_Details sends it after loading the entry: the same rows with another update date. */
    private void redate(String code, String shop, String status, String resource, int daysFromToday, String[]... rows) throws Exception {
        JSONArray details = new JSONArray();
        for (String[] r : rows) details.put(new JSONArray(List.of(r)));
        // Resends the same rows under the existing code with a zero total and a fixed user. Only
        // stk_update_date changes, which moves the entry into or out of a report's date range.
        JSONObject reply = post("update-stock", "shop_name", shop, "stock_status", status, "stock_resource", resource,
                "stock_reference", "REF-" + resource, "stk_remarks", "", "total_amount", "0.00", "storage_location", "",
                "product_details", details.toString(), "loguserid", "501", "type", "update_stock_data",
                "hidden_stockcode", code, "hidden_stock_by", "Ravi Kumar", "hidden_stk_create_datetime", "",
                "stk_update_date", day(daysFromToday));
        assertEquals(reply.toString(), "true", reply.getString("success"));
    }

    private static String day(int daysFromToday) {
        // Calendar.add rolls over months and years, so -10 from the 5th of a month lands in the
        // previous month. The dd-MM-yyyy text matches the report's date fields, so the two can be
        // compared as plain strings.
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, daysFromToday);
        return new SimpleDateFormat("dd-MM-yyyy", Locale.US).format(c.getTime());
    }

    /**
     * Rows are {name, qty, rate, code}. RICE_3 shares its product code with RICE_10, so the
     * balance report nets the two against each other.
     */
    private static final String[] RICE_10 = {"Basmati Rice 5kg", "10", "40.00", "P1001"};
    private static final String[] OIL_2 = {"Sunflower Oil 1L", "2", "120.00", "P1002"};
    private static final String[] RICE_3 = {"Basmati Rice 5kg", "3", "40.00", "P1001"};
    private static final String[] SUGAR_5 = {"Sugar 1kg", "5", "45.00", "P2003"};

    /** Rice 10 and oil 2 in, rice 3 out at Central-Mart; sugar 5 in at Lakeside-Mart. */
    private void addAndReduceStock() throws Exception {
        // Line amounts are rice 400, oil 240, rice out 120 and sugar 225. The detail report's
        // grand total of 985 is all four added together, including the reduction.
        saveStock("501", "Central-Mart", "Add", "Metro Wholesale", RICE_10, OIL_2);
        saveStock("501", "Central-Mart", "Reduce", "Kitchen", RICE_3);
        saveStock("501", "Lakeside-Mart", "Add", "Sugar Mills", SUGAR_5);
    }

    // ------------------------------------------------------------------ the app's screens

    /** Logs in, opens the drawer's "Stock Report" entry and returns the report list screen. */
    private StockReportActivity reportList() {
        // setup() runs create, start and resume. The menu action starts the report list, and
        // getNextStartedActivity hands its intent to the next build.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, logIn(TAG, PASSWORD)).setup().get();
        NavigationView drawer = main.findViewById(R.id.side_navigation_menu);
        drawer.getMenu().performIdentifierAction(R.id.stock_report_menu, 0);
        return Robolectric.buildActivity(StockReportActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
    }

    /** Taps the report list's row and opens the screen it starts, waiting for its first load. */
    private <T extends Activity> T openReport(int row, Class<T> screen) {
        StockReportActivity list = reportList();
        RecyclerView reports = list.findViewById(R.id.recycler_reports);
        // Called only for its looper idling, so that the RecyclerView lays out its children before
        // getChildAt is used.
        rows(reports);
        reports.getChildAt(row).performClick();
        Intent intent = shadowOf(list).getNextStartedActivity();
        // Confirms that the tapped row started the expected screen before building it.
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        T activity = Robolectric.buildActivity(screen, intent).setup().get();
        waitForLoad();
        // Drops what the log-in and the list started, so that only the report's own starts follow.
        while (shadowOf(activity).getNextStartedActivity() != null) continue;
        return activity;
    }

    private static void waitForLoad() {
        // The report shows a dialog while it loads, so waiting until the latest dialog closes
        // means the first reply has arrived. The short idle that follows lets the posted UI
        // updates and layout run.
        waitFor("report", () -> !ShadowDialog.getLatestDialog().isShowing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    private static void search(Activity a) {
        a.findViewById(R.id.btn_search).performClick();
        waitForLoad();
    }

    /** The texts of each laid-out row, joined by "|". */
    private static List<String> rows(RecyclerView list) {
        // A RecyclerView only has children for the rows it has laid out. The tall screen set in
        // @Config keeps every row of these small data sets on screen, so the count matches the
        // data.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) rows.add(texts(list.getChildAt(i)));
        return rows;
    }

    private static String texts(View v) {
        // A TextView gives its own text; any other view is walked depth-first with its children
        // joined by "|". An empty TextView leaves an empty segment, which is why expected rows
        // contain "||".
        if (v instanceof TextView) return ((TextView) v).getText().toString();
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
            b.append(i > 0 ? "|" : "").append(texts(((ViewGroup) v).getChildAt(i)));
        }
        return b.toString();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static void select(Activity a, int spinner, String value) {
        Spinner s = a.findViewById(spinner);
        // Selects every item equal to the value, so the last match wins. If no item matches, the
        // selection stays where it was and the assertion fails.
        for (int i = 0; i < s.getCount(); i++) if (s.getItemAtPosition(i).equals(value)) s.setSelection(i);
        assertEquals(value, s.getSelectedItem());
    }

    /** Sets up the device's external storage, taps Download and reads back the written .xls. */
    private Sheet download(Activity a, String name) throws Exception {
        // Storage is prepared before the tap, so the report can write its file. The wait ends once
        // the report starts an activity, which must be a chooser offering the written file.
        useExternalStorage();
        a.findViewById(R.id.tv_download).performClick();
        waitFor("download", () -> shadowOf(a).peekNextStartedActivity() != null);
        Intent chooser = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The file is looked for under the app's folder in the public Downloads directory.
        File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "EvveNix/" + name);
        assertTrue(file + " written", file.isFile());
        try (FileInputStream in = new FileInputStream(file)) {
            // HSSFWorkbook reads the binary .xls format and loads it fully, so the stream can
            // close before the sheet is used. Only the first sheet is returned.
            return new HSSFWorkbook(in).getSheetAt(0);
        }
    }

    private static String cells(Row row) {
        StringBuilder b = new StringBuilder();
        // getLastCellNum is one past the last cell, so the loop covers every cell, and a missing
        // cell becomes an empty segment. Numeric cells print as doubles such as "1.0", while cells
        // written as text, like "40.00", keep their form.
        for (int i = row.getFirstCellNum(); i < row.getLastCellNum(); i++) {
            b.append(i > row.getFirstCellNum() ? "|" : "").append(row.getCell(i) == null ? "" : row.getCell(i).toString());
        }
        return b.toString();
    }

    // ------------------------------------------------------------------ J15

    @Test
    public void reportListHasTwoEntriesThatOpenTheirReports() {
        assertEquals(List.of("1. Stock Transaction Report", "2. Stock Balance Report"),
                rows(reportList().findViewById(R.id.recycler_reports)));
        // Each openReport call logs in afresh, so the two screens open from separate report lists.
        assertTrue(openReport(0, StockTransactionReportActivity.class).findViewById(R.id.btn_search).isShown());
        assertTrue(openReport(1, StockBalanceReportActivity.class).findViewById(R.id.btn_search).isShown());
    }

    // ------------------------------------------------------------------ J16

    @Test
    public void transactionReportShowsSummaryAndColouredDetailAndDownloadsThem() throws Exception {
        addAndReduceStock();
        StockTransactionReportActivity report = openReport(0, StockTransactionReportActivity.class);
        // With no date chosen, the report covers the last seven days up to today.
        String from = day(-7), to = day(0);
        assertEquals(from, text(report, R.id.et_from_date));
        // Central-Mart has 2 distinct products over 3 product lines (rice in, oil in, rice out).
        // Lakeside-Mart has 1 product over 1 line.
        assertEquals(List.of("1|Central-Mart|" + from + "|" + to + "|2|3", "2|Lakeside-Mart|" + from + "|" + to + "|1|1"),
                rows(report.findViewById(R.id.recycler_summary)));
        Sheet summary = download(report, "Transaction_Summary_" + from + "_" + to + ".xls");
        assertEquals("Sl No.|Shop Name|From|To|No of Products|Transactions", cells(summary.getRow(0)));
        assertEquals("1.0|Central-Mart|" + from + "|" + to + "|2.0|3.0", cells(summary.getRow(1)));
        // getLastRowNum is zero-based, so 2 means a header plus the two shop rows.
        assertEquals(2, summary.getLastRowNum());

        select(report, R.id.sp_report_type, "Detail");
        search(report);
        RecyclerView detail = report.findViewById(R.id.recycler_report);
        List<String> lines = rows(detail);
        // Four lines: rice in, oil in, rice out and sugar in. The empty segment after the status
        // is a blank column.
        assertEquals(4, lines.size());
        assertTrue(lines.get(0), lines.get(0).startsWith(
                "1|Central-Mart|Ravi Kumar|Metro Wholesale|REF-Metro Wholesale|Add||P1001|Basmati Rice 5kg|10|₹ 40.00|₹ 400.00|"));
        assertTrue(lines.get(2), lines.get(2).startsWith("3|Central-Mart|Ravi Kumar|Kitchen|REF-Kitchen|Reduce||P1001|Basmati Rice 5kg|3|₹ 40.00|₹ 120.00|"));
        TextView added = detail.getChildAt(0).findViewById(R.id.tv_status);
        TextView reduced = detail.getChildAt(2).findViewById(R.id.tv_status);
        // Added and reduced statuses are compared against their own parsed colours, so the two
        // kinds of row must be told apart by colour.
        assertEquals(Color.parseColor("#2E7D32"), added.getCurrentTextColor());
        assertEquals(Color.parseColor("#C62828"), reduced.getCurrentTextColor());
        assertEquals("Grand Total:  ₹ 985.00", text(report, R.id.tv_grand_total));
        assertTrue(report.findViewById(R.id.tv_grand_total).isShown());

        Sheet sheet = download(report, "Transaction_Detail_" + from + "_" + to + ".xls");
        // Sheet row 3 is the third detail line. Amounts there carry no currency sign, and the
        // sheet number columns read as doubles.
        assertTrue(cells(sheet.getRow(3)).startsWith(
                "3.0|Central-Mart|Ravi Kumar|Kitchen|REF-Kitchen|Reduce||P1001|Basmati Rice 5kg|3.0|40.00|120.00|"));
        // The grand total row comes directly after the four data rows, in rows 1 to 4.
        assertEquals("Grand Total|985.00", cells(sheet.getRow(5)));
    }

    @Test
    public void transactionFiltersDatesAndShopUserSuggestionsNarrowTheDetail() throws Exception {
        addAndReduceStock();
        // Adds 4*90 = 360 by a second user, plus another sugar entry of 225 that is then moved ten
        // days back. The default week then shows 5 lines totalling 985 + 360 = 1345.
        saveStock("502", "Central-Mart", "Add", "Farm Direct", new String[] {"Toor Dal 1kg", "4", "90.00", "P1003"});
        String old = saveStock("501", "Lakeside-Mart", "Add", "Sugar Mills", SUGAR_5);
        redate(old, "Lakeside-Mart", "Add", "Sugar Mills", -10, SUGAR_5);
        StockTransactionReportActivity report = openReport(0, StockTransactionReportActivity.class);
        TextView toggle = report.findViewById(R.id.tv_toggle_filter);
        // The first tap hides the filters and flips the arrow; the second tap shows them again.
        toggle.performClick();
        assertEquals(View.GONE, report.findViewById(R.id.layout_filters).getVisibility());
        assertEquals("▶ Filters", toggle.getText().toString());
        toggle.performClick();
        assertTrue(report.findViewById(R.id.layout_filters).isShown());
        assertEquals("▼ Filters", toggle.getText().toString());

        select(report, R.id.sp_report_type, "Detail");
        search(report);
        RecyclerView detail = report.findViewById(R.id.recycler_report);
        assertEquals(5, rows(detail).size());
        assertEquals("Grand Total:  ₹ 1345.00", text(report, R.id.tv_grand_total));

        report.findViewById(R.id.et_from_date).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        Calendar tenDaysAgo = Calendar.getInstance();
        tenDaysAgo.add(Calendar.DAY_OF_MONTH, -10);
        // DatePickerDialog months are zero-based like Calendar.MONTH, so values can pass straight
        // across. Idling after the positive button runs the listener that fills the field.
        picker.updateDate(tenDaysAgo.get(Calendar.YEAR), tenDaysAgo.get(Calendar.MONTH), tenDaysAgo.get(Calendar.DAY_OF_MONTH));
        picker.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(day(-10), text(report, R.id.et_from_date));
        search(report);
        // Starting ten days back takes in the moved sugar entry: 6 lines and 1345 + 225 = 1570.
        assertEquals(6, rows(detail).size());
        assertEquals("Grand Total:  ₹ 1570.00", text(report, R.id.tv_grand_total));

        select(report, R.id.sp_stock_status, "Reduce");
        search(report);
        // Only the kitchen line is a reduction.
        assertEquals(1, rows(detail).size());
        assertTrue(rows(detail).get(0).contains("|Kitchen|"));
        select(report, R.id.sp_stock_status, "All");
        select(report, R.id.sp_shop, "Lakeside-Mart");
        search(report);
        // Lakeside-Mart has the sugar 225 from this week and the moved one, 225 + 225 = 450.
        assertEquals("Grand Total:  ₹ 450.00", text(report, R.id.tv_grand_total));
        select(report, R.id.sp_shop, "All Shops");
        ((EditText) report.findViewById(R.id.et_search_resource)).setText("metro");
        search(report);
        assertEquals(2, rows(detail).size());
        // The lowercase "metro" still matches that resource, giving rice 400 + oil 240 = 640, so
        // the resource search ignores case.
        assertEquals("Grand Total:  ₹ 640.00", text(report, R.id.tv_grand_total));
        ((EditText) report.findViewById(R.id.et_search_resource)).setText("");

        AutoCompleteTextView user = report.findViewById(R.id.et_shop_user);
        user.setText("An");
        // After the pause, two letters have still produced no suggestion adapter, while three
        // letters bring one name.
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(null, user.getAdapter());
        user.setText("Ani");
        waitFor("suggestions", () -> user.getAdapter() != null);
        ListAdapter names = user.getAdapter();
        assertEquals(1, names.getCount());
        assertEquals("Anita Rao", names.getItem(0));
        user.setText("Anita Rao");
        search(report);
        // Filtering by the suggested user leaves only that user's dal line.
        assertEquals(1, rows(detail).size());
        assertTrue(rows(detail).get(0).startsWith("1|Central-Mart|Anita Rao|Farm Direct|"));

        select(report, R.id.sp_order_status, "Web Order");
        search(report);
        // None of the posted entries match this order status, so the screen shows the empty
        // message and hides the detail and total sections.
        assertEquals("No records found.", text(report, R.id.tv_no_data));
        assertTrue(report.findViewById(R.id.tv_no_data).isShown());
        assertEquals(View.GONE, report.findViewById(R.id.layout_detail_scroll).getVisibility());
        assertEquals(View.GONE, report.findViewById(R.id.layout_grand_total).getVisibility());
    }

    // ------------------------------------------------------------------ J17

    @Test
    public void balanceReportShowsOpenReceivedIssuedAndCloseAndDownloadsThem() throws Exception {
        String old = saveStock("501", "Central-Mart", "Add", "Metro Wholesale", RICE_10);
        // The ten-day-old rice forms the opening balance. Rice closes at 10 + 5 - 3 = 12, while
        // oil has no earlier move: 0 + 2 - 0 = 2.
        redate(old, "Central-Mart", "Add", "Metro Wholesale", -10, RICE_10);
        saveStock("501", "Central-Mart", "Add", "Metro Wholesale", new String[] {"Basmati Rice 5kg", "5", "40.00", "P1001"}, OIL_2);
        saveStock("501", "Central-Mart", "Reduce", "Kitchen", RICE_3);
        StockBalanceReportActivity report = openReport(1, StockBalanceReportActivity.class);
        assertEquals(List.of("1|Basmati Rice 5kg|10|5|3|12", "2|Sunflower Oil 1L|0|2|0|2"),
                rows(report.findViewById(R.id.recycler_report)));

        Sheet sheet = download(report, "Balance_Summary_" + day(-7) + "_" + day(0) + ".xls");
        assertEquals("Sl No.|Product Name|Open Balance|Received From|Issued To|Close Balance", cells(sheet.getRow(0)));
        // Only Sl No. reads as "1.0"; the balance columns have no ".0", so they read as text
        // cells.
        assertEquals("1.0|Basmati Rice 5kg|10|5|3|12", cells(sheet.getRow(1)));
        assertEquals("2.0|Sunflower Oil 1L|0|2|0|2", cells(sheet.getRow(2)));
        assertEquals(2, sheet.getLastRowNum());
    }

    @Test
    public void balanceCountsEarlierMovesAsOpeningSkipsLaterOnesAndFiltersNarrowIt() throws Exception {
        String[] sugar2 = {"Sugar 1kg", "2", "45.00", "P2003"};
        String[] sugar1 = {"Sugar 1kg", "1", "45.00", "P2003"};
        String[] sugar100 = {"Sugar 1kg", "100", "45.00", "P2003"};
        // Sugar moves +5 ten days back and -2 nine days back, giving an opening of 3. The +1 today
        // is received, and the +100 dated three days ahead falls after the range end, so it is
        // left out: close 3 + 1 = 4. Rice is 10 in and 4 out: 0, 10, 4, 6.
        redate(saveStock("501", "Lakeside-Mart", "Add", "Sugar Mills", SUGAR_5), "Lakeside-Mart", "Add", "Sugar Mills", -10, SUGAR_5);
        redate(saveStock("501", "Lakeside-Mart", "Reduce", "Canteen", sugar2), "Lakeside-Mart", "Reduce", "Canteen", -9, sugar2);
        saveStock("501", "Lakeside-Mart", "Add", "Sugar Mills", sugar1);
        redate(saveStock("501", "Lakeside-Mart", "Add", "Sugar Mills", sugar100), "Lakeside-Mart", "Add", "Sugar Mills", 3, sugar100);
        saveStock("502", "Central-Mart", "Add", "Farm Direct", RICE_10);
        saveStock("501", "Central-Mart", "Reduce", "Kitchen", new String[] {"Basmati Rice 5kg", "4", "40.00", "P1001"});
        StockBalanceReportActivity report = openReport(1, StockBalanceReportActivity.class);
        RecyclerView list = report.findViewById(R.id.recycler_report);
        assertEquals(List.of("1|Basmati Rice 5kg|0|10|4|6", "2|Sugar 1kg|3|1|0|4"), rows(list));

        select(report, R.id.sp_shop, "Lakeside-Mart");
        search(report);
        assertEquals(List.of("1|Sugar 1kg|3|1|0|4"), rows(list));
        select(report, R.id.sp_shop, "All Shops");
        // With only Add moves counted, the earlier reduction drops out of the opening: sugar opens
        // at 5 and closes at 6, and rice issues nothing.
        select(report, R.id.sp_stock_status, "Add");
        search(report);
        assertEquals(List.of("1|Basmati Rice 5kg|0|10|0|10", "2|Sugar 1kg|5|1|0|6"), rows(list));
        select(report, R.id.sp_stock_status, "All");
        ((EditText) report.findViewById(R.id.et_search_resource)).setText("kitchen");
        search(report);
        // Only the kitchen issue of 4 is left, so the close comes out as -4 with nothing received.
        assertEquals(List.of("1|Basmati Rice 5kg|0|0|4|-4"), rows(list));
        ((EditText) report.findViewById(R.id.et_search_resource)).setText("");

        AutoCompleteTextView user = report.findViewById(R.id.et_shop_user);
        user.setText("Ani");
        waitFor("suggestions", () -> user.getAdapter() != null);
        assertEquals("Anita Rao", user.getAdapter().getItem(0));
        user.setText("Anita Rao");
        search(report);
        // The second user saved only the 10 rice.
        assertEquals(List.of("1|Basmati Rice 5kg|0|10|0|10"), rows(list));
        select(report, R.id.sp_order_status, "Web Order");
        search(report);
        assertEquals("No records found.", text(report, R.id.tv_no_data));
        assertEquals(View.GONE, list.getVisibility());
    }

    @Test
    public void emptyReportsSayNoRecordsAndDownloadNothing() throws Exception {
        // No stock is saved, so both reports load empty, and tapping Download must show the toast
        // and start nothing. Clearing the toast keeps the next screen's wait from matching this
        // one's.
        Class<?>[] screens = {StockTransactionReportActivity.class, StockBalanceReportActivity.class};
        for (int i = 0; i < 2; i++) {
            Activity report = openReport(i, screens[i].asSubclass(Activity.class));
            assertEquals("No records found.", text(report, R.id.tv_no_data));
            assertTrue(report.findViewById(R.id.tv_no_data).isShown());
            report.findViewById(R.id.tv_download).performClick();
            waitFor("toast", () -> "No data to download".equals(ShadowToast.getTextOfLatestToast()));
            assertEquals(null, shadowOf(report).getNextStartedActivity());
            ShadowToast.reset();
        }
    }

    @Test
    public void reportsKeepOneRequestQueueForSuggestionsAndSearchesAndStopItWhenClosed() {
        Class<?>[] screens = {StockTransactionReportActivity.class, StockBalanceReportActivity.class};
        for (int i = 0; i < 2; i++) {
            StockReportActivity list = reportList();
            RecyclerView reports = list.findViewById(R.id.recycler_reports);
            rows(reports);
            reports.getChildAt(i).performClick();
            // Threads counted before the screen exists, so the difference after setup is the set
            // the screen itself started.
            Set<Thread> before = volleyThreads();
            ActivityController<? extends Activity> screen = Robolectric.buildActivity(
                    screens[i].asSubclass(Activity.class), shadowOf(list).getNextStartedActivity()).setup();
            waitForLoad();
            Set<Thread> opened = volleyThreads();
            opened.removeAll(before);
            AutoCompleteTextView user = screen.get().findViewById(R.id.et_shop_user);
            for (String typed : new String[] {"Ani", "Anit", "Anita"}) {
                ListAdapter shown = user.getAdapter();
                user.setText(typed);
                // Each wait ends only when a new adapter replaces the old one, so every
                // keystroke's suggestion reply has landed before the next.
                waitFor("suggestions", () -> user.getAdapter() != shown);
            }
            search(screen.get());
            Set<Thread> now = volleyThreads();
            now.removeAll(before);
            // Three suggestion rounds and a search must add no threads beyond those present after
            // setup.
            assertEquals(opened, now);
            // Runs the lifecycle in order down to destroy, after which the screen's threads must
            // end.
            screen.pause().stop().destroy();
            waitFor("queue stopped", () -> Collections.disjoint(volleyThreads(), opened));
        }
    }

    @Test
    public void searchWithNoRowsLeavesNothingToDownload() throws Exception {
        addAndReduceStock();
        Class<?>[] screens = {StockTransactionReportActivity.class, StockBalanceReportActivity.class};
        int[] lists = {R.id.recycler_summary, R.id.recycler_report};
        for (int i = 0; i < 2; i++) {
            Activity report = openReport(i, screens[i].asSubclass(Activity.class));
            // Stock was saved, so each report starts with rows, and emptying them afterwards comes
            // from the filter alone.
            assertTrue(rows(report.findViewById(lists[i])).size() > 0);
            select(report, R.id.sp_order_status, "Web Order");
            search(report);
            assertEquals("No records found.", text(report, R.id.tv_no_data));
            // Storage is prepared, so the missing chooser comes from the empty result and not from
            // unavailable storage.
            useExternalStorage();
            report.findViewById(R.id.tv_download).performClick();
            waitFor("toast", () -> "No data to download".equals(ShadowToast.getTextOfLatestToast()));
            // A second log-in may still start the main screen; no file may be offered to open.
            for (Intent started; (started = shadowOf(report).getNextStartedActivity()) != null; ) {
                assertNotEquals(Intent.ACTION_CHOOSER, started.getAction());
            }
            ShadowToast.reset();
        }
    }
}
