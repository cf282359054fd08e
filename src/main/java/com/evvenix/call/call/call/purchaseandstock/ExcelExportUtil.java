/*
 * Builds five kinds of .xls report with Apache POI's HSSF workbook and writes each one to a folder
 * under the shared Downloads directory. Every public export method follows the same sequence. It
 * creates a one-sheet workbook and writes a fixed header array into row 0. It then writes one row
 * per list item from row 1 on, with a 1-based serial number in column 0. Finally it passes the
 * workbook and a name built from the report title and the two date strings to saveFile, which
 * writes the file, closes the workbook and returns the File. The two style helpers return null,
 * and each styling call is guarded by a null check.
 */
package com.evvenix.call.call.call.purchaseandstock;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;

/**
 * Holds only static methods and no fields; each call builds its own workbook, so separate exports
 * share no data.
 */
public class ExcelExportUtil {
    /**
     * Writes one row per summary item under six headers; an empty list still yields a file holding
     * only the header row. Row i + 1 gets serial i + 1, so the third item (i = 2) lands in sheet
     * row 3 with Sl No 3.
     */
    public static  File  exportTransactionSummary(Context context, List<TransactionSummaryItem> summaryList, String fromDate, String toDate) throws Exception {
        android.util.Log.e("EXCEL_DEBUG","exportTransactionSummary started, rows = " + summaryList.size());
        // HSSFWorkbook produces the binary .xls format, which matches the .xls extension passed to
        // saveFile; an XSSF workbook would need a .xlsx name instead.
        Workbook workbook = new HSSFWorkbook();
        Sheet sheet = workbook.createSheet("Transaction Summary");

        // Returns null at present, so the guard in the header loop leaves cells unstyled; giving
        // the helper a real style applies it here with no other change.
        CellStyle headerStyle = createHeaderStyle(workbook);

        // Header order must match the column indexes used in the data loop below; adding a header
        // means adding the matching createCell index.
        String[] headers = {"Sl No.","Shop Name","From","To","No of Products","Transactions"};
        Row headerRow = sheet.createRow(0);
        for (int i = 0; i < headers.length; i++) {
            Cell cell = headerRow.createCell(i);
            cell.setCellValue(headers[i]);
            if (headerStyle != null) cell.setCellStyle(headerStyle);
        }

        for (int i = 0; i < summaryList.size(); i++) {
            TransactionSummaryItem item = summaryList.get(i);
            Row row = sheet.createRow(i + 1);
            // The int serial is widened to double and stored as a numeric cell, so the column
            // sorts numerically in a spreadsheet.
            row.createCell(0).setCellValue(i + 1);
            row.createCell(1).setCellValue(item.shop_name);
            row.createCell(2).setCellValue(item.from_date);
            row.createCell(3).setCellValue(item.to_date);
            row.createCell(4).setCellValue(item.no_of_items);
            row.createCell(5).setCellValue(item.total_transactions);
        }
        android.util.Log.e("EXCEL_DEBUG","exportTransactionSummary done");

        // The date strings go into the file name exactly as given, so exporting the same range
        // twice produces the same name.
        return saveFile(workbook, context,  "Transaction_Summary_" + fromDate + "_" + toDate + ".xls");

    }

    /**
     * Works like the summary export but with thirteen columns and a trailing grand total row.
     * grandTotal arrives as a String and is written as a text cell, not recomputed from the rows.
     */
    public static File exportTransactionDetail(Context context, List<TransactionDetailItem> detailList, String grandTotal,String fromDate,String toDate) throws Exception {
        android.util.Log.e("EXCEL_DEBUG","exportTransactionDetail started, rows = " + detailList.size());
        Workbook workbook = new HSSFWorkbook();
        Sheet sheet = workbook.createSheet("Transaction Detail");

        CellStyle headerStyle = createHeaderStyle(workbook);
        // Also null at present, so the two total cells keep the default look.
        CellStyle totalStyle = createTotalStyle(workbook);

        String[] headers = {"Sl No","Shop Name","Stock Updated By","Resource","Reference","Status","Order ID",
                "Product Code","Product Name","Quantity","Price","Total Amount","Stock Updated Date"};
        Row headerRow = sheet.createRow(0);
        for (int i = 0; i < headers.length; i++) {
            Cell cell = headerRow.createCell(i);
            cell.setCellValue(headers[i]);
            if (headerStyle != null) cell.setCellStyle(headerStyle);
        }

        for (int i = 0; i < detailList.size(); i++) {
            TransactionDetailItem item = detailList.get(i);
            Row row = sheet.createRow(i + 1);
            row.createCell(0).setCellValue(i + 1);
            row.createCell(1).setCellValue(item.shop_name);
            row.createCell(2).setCellValue(item.updated_by);
            row.createCell(3).setCellValue(item.resource);
            row.createCell(4).setCellValue(item.reference);
            row.createCell(5).setCellValue(item.stock_status);
            row.createCell(6).setCellValue(item.order_id);
            row.createCell(7).setCellValue(item.product_code);
            row.createCell(8).setCellValue(item.item_name);
            // Quantity, price and total use whichever setCellValue overload matches the item's
            // field types, so those cells come out numeric or text accordingly.
            row.createCell(9).setCellValue(item.qty);
            row.createCell(10).setCellValue(item.price);
            row.createCell(11).setCellValue(item.total_amount);
            row.createCell(12).setCellValue(item.stock_updated_date);
        }

        // Grand total row
        Row totalRow = sheet.createRow(detailList.size() + 1);
        // The total row sits directly after the last data row: with 3 items the data fill rows 1
        // to 3 and this is row 4. The label goes in column 10 (Price) so the value in column 11
        // lines up under Total Amount.
        Cell totalLabel = totalRow.createCell(10);
        totalLabel.setCellValue("Grand Total");
        if (totalStyle != null) totalLabel.setCellStyle(totalStyle);
        Cell totalAmount = totalRow.createCell(11);
        totalAmount.setCellValue(grandTotal);
        if (totalStyle != null) totalAmount.setCellStyle(totalStyle);
        android.util.Log.e("EXCEL_DEBUG","exportTransactionDetail done");
        return saveFile(workbook, context, "Transaction_Detail_" + fromDate + "_" + toDate + ".xls");

    }

    /**
     * Six-column report of opening, received, issued and closing balances per product; the values
     * come straight from the items and no balance is computed here.
     */
    public static File exportBalanceSummary(Context context, List<BalanceSummaryItem> balanceList, String fromDate, String toDate) throws Exception {
        android.util.Log.e("EXCEL_DEBUG","exportBalanceSummary started, rows = " + balanceList.size());
        Workbook workbook = new HSSFWorkbook();
        Sheet sheet = workbook.createSheet("Balance Summary");

        CellStyle headerStyle = createHeaderStyle(workbook);

        String[] headers = {"Sl No.","Product Name","Open Balance","Received From","Issued To","Close Balance"};
        Row headerRow = sheet.createRow(0);
        for (int i = 0; i < headers.length; i++) {
            Cell cell = headerRow.createCell(i);
            cell.setCellValue(headers[i]);
            if (headerStyle != null) cell.setCellStyle(headerStyle);
        }

        for (int i = 0; i < balanceList.size(); i++) {
            BalanceSummaryItem item = balanceList.get(i);
            Row row = sheet.createRow(i + 1);
            row.createCell(0).setCellValue(i + 1);
            row.createCell(1).setCellValue(item.product_name);
            row.createCell(2).setCellValue(item.open_balance);
            row.createCell(3).setCellValue(item.received_from);
            row.createCell(4).setCellValue(item.issued_to);
            row.createCell(5).setCellValue(item.close_balance);
        }
        android.util.Log.e("EXCEL_DEBUG","exportBalanceSummary done");
        return saveFile(workbook, context, "Balance_Summary_" + fromDate + "_" + toDate + ".xls");

    }

    /**
     * Reads the purchase getters of Alldata. exportStockHistory takes the same type but reads a
     * different set of getters (shopname1 rather than shopname, for instance), so each method
     * needs the list meant for its own report.
     */
    public static File exportPurchaseHistory(Context context, List<Alldata> purchaseList, String fromDate, String toDate) throws Exception {
        android.util.Log.e("EXCEL_DEBUG","exportPurchaseHistory started, rows = " + purchaseList.size());
        Workbook workbook = new HSSFWorkbook();
        Sheet sheet = workbook.createSheet("Purchase History");

        CellStyle headerStyle = createHeaderStyle(workbook);

        // Fourteen headers map to cell indexes 0 to 13 in the loop below.
        String[] headers = {"Sl No","Purchase Code","Shop Name","Purchase By","Vendor Name","Bill No","Payment Status","Mode of Payment","Amount","Stock Reference","Txn Details","Total Transaction","Stock Update Status","Purchase Date"};
        Row headerRow = sheet.createRow(0);
        for (int i = 0; i < headers.length; i++) {
            Cell cell = headerRow.createCell(i);
            cell.setCellValue(headers[i]);
            if (headerStyle != null) cell.setCellStyle(headerStyle);
        }

        for (int i = 0; i < purchaseList.size(); i++) {
            Alldata item = purchaseList.get(i);
            Row row = sheet.createRow(i + 1);
            row.createCell(0).setCellValue(i + 1);
            row.createCell(1).setCellValue(item.getPurchasecode());
            row.createCell(2).setCellValue(item.getShopname());
            row.createCell(3).setCellValue(item.getPurchaseby());
            row.createCell(4).setCellValue(item.getVendorname());
            row.createCell(5).setCellValue(item.getBillno());
            row.createCell(6).setCellValue(item.getPaystatus());
            row.createCell(7).setCellValue(item.getModeofpayment());
            row.createCell(8).setCellValue(item.getPaymentamount());
            row.createCell(9).setCellValue(item.getPaymentreference());
            row.createCell(10).setCellValue(item.getTxndetails());
            row.createCell(11).setCellValue(item.getTotaltransaction());
            row.createCell(12).setCellValue(item.getStockupdatestatus());
            row.createCell(13).setCellValue(item.getPurchasedate());
        }
        android.util.Log.e("EXCEL_DEBUG","exportPurchaseHistory done");
        return saveFile(workbook, context, "Purchase_History_" + fromDate + "_" + toDate + ".xls");

    }

    public static File exportStockHistory(Context context, List<Alldata> stockList, String fromDate, String toDate) throws Exception {
        android.util.Log.e("EXCEL_DEBUG","exportStockHistory started, rows = " + stockList.size());
        Workbook workbook = new HSSFWorkbook();
        Sheet sheet = workbook.createSheet("Stock History");

        CellStyle headerStyle = createHeaderStyle(workbook);

        // Fifteen headers map to cell indexes 0 to 14 in the loop below.
        String[] headers = {"Sl No","Stock Code","Purchase Code","Shop Name","Stock Updated By","Resource Name","Stock Reference","Storage Location","Stock Status","Product Code","Product Name","Quantity","Price","Total Amount","Stock Date"};
        Row headerRow = sheet.createRow(0);
        for (int i = 0; i < headers.length; i++) {
            Cell cell = headerRow.createCell(i);
            cell.setCellValue(headers[i]);
            if (headerStyle != null) cell.setCellStyle(headerStyle);
        }

        for (int i = 0; i < stockList.size(); i++) {
            Alldata item = stockList.get(i);
            Row row = sheet.createRow(i + 1);
            row.createCell(0).setCellValue(i + 1);
            row.createCell(1).setCellValue(item.getStockcode());
            row.createCell(2).setCellValue(item.getStockpurchasecode());
            row.createCell(3).setCellValue(item.getShopname1());
            row.createCell(4).setCellValue(item.getStockby());
            row.createCell(5).setCellValue(item.getResourcename());
            row.createCell(6).setCellValue(item.getStockreference());
            row.createCell(7).setCellValue(item.getStorageLocation());
            row.createCell(8).setCellValue(item.getStockstatus());
            row.createCell(9).setCellValue(item.getProductcode());
            row.createCell(10).setCellValue(item.getProductname());
            row.createCell(11).setCellValue(item.getQuantity());
            row.createCell(12).setCellValue(item.getPrice());
            row.createCell(13).setCellValue(item.getStock_totalamt());
            row.createCell(14).setCellValue(item.getStockdate());
        }
        android.util.Log.e("EXCEL_DEBUG","exportStockHistory done");
        return saveFile(workbook, context, "Stock_History_" + fromDate + "_" + toDate + ".xls");

    }

    // Style helpers; no styling is applied
    private static CellStyle createHeaderStyle(Workbook workbook) {
       // Every caller checks for null before applying the style, so returning null is how styling
       // is skipped.
       return null;
    }

    /**
     * Called only by exportTransactionDetail for the grand total label and value; returning null
     * leaves both unstyled.
     */
    private static CellStyle createTotalStyle(Workbook workbook) {
        return null;
    }

    // Save file to Downloads/EvveNix
    private static File saveFile(Workbook workbook, Context context, String fileName) throws Exception {
        // getExternalStoragePublicDirectory resolves the shared Downloads folder rather than
        // app-private storage, and exports go into a subfolder there.
        File folder = new File(android.os.Environment.getExternalStoragePublicDirectory(android.os.Environment.DIRECTORY_DOWNLOADS), "EvveNix");
        // mkdirs also creates any missing parent folders, and the exists check skips it when the
        // folder is already there.
        if (!folder.exists()) folder.mkdirs();
        File file = new File(folder, fileName);
        android.util.Log.e("EXCEL_DEBUG","Saving to: " + file.getAbsolutePath());
        // FileOutputStream without the append flag truncates an existing file of the same name, so
        // a repeated export of the same range replaces the earlier file.
        FileOutputStream fos = new FileOutputStream(file);
        workbook.write(fos);
        fos.close();
        // The workbook is closed after it has been written and can't be reused, which is why each
        // export call builds a fresh one.
        workbook.close();
        android.util.Log.e("EXCEL_DEBUG","File saved successfully");
        // The returned File points at the written .xls in Downloads.
        return file;
    }
}
