/*
 * Holds one summary row: shop, date range, item count and transaction count.
 * TransactionSummaryAdapter reads it through getters, and counts read 0 when unset.
 */
package com.evvenix.call.call.call.purchaseandstock;

public class TransactionSummaryItem {

    String shop_name;
    String from_date;
    String to_date;
    int no_of_items;
    int total_transactions;

    public String getShopName() {
        return shop_name;
    }

    public String getFromDate() {
        return from_date;
    }

    public String getToDate() {
        return to_date;
    }

    public int getNoOfItems() {
        return no_of_items;
    }

    public int getTotalTransactions() {
        return total_transactions;
    }
}
