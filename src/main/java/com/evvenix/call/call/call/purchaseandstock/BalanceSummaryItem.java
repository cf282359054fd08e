/*
 * Holds one balance-summary row's five text values, set directly within the package.
 */
package com.evvenix.call.call.call.purchaseandstock;

public class BalanceSummaryItem {

    String product_name, open_balance,
            received_from, issued_to, close_balance;
}
