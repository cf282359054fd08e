/*
 * Holds one stock transaction record as the detail adapter reads it: shop, item, updater, status,
 * quantity, price, total and date. The fields are package-private, with getters only and no
 * setters or constructor, so whatever fills a record sets the fields directly.
 */
package com.evvenix.call.call.call.purchaseandstock;

public class TransactionDetailItem {

    String shop_name;

    String updated_by;

    String resource;

    String reference;

    String stock_status;

    String order_id;

    String product_code;

    String item_name;

    int qty;

    /**
     * Price and total_amount are kept as strings and displayed verbatim. qty is the only numeric
     * field and reads 0 when it was never set.
     */
    String price;


    String total_amount;

    String stock_updated_date;

    public String getShopName() {
        return shop_name;
    }

    public String getUpdatedBy() {
        return updated_by;
    }

    public String getResource() {
        return resource;
    }

    public String getReference() {
        return reference;
    }

    public String getStockStatus() {
        return stock_status;
    }

    public String getOrderId() {
        return order_id;
    }

    public String getProductCode() {
        return product_code;
    }

    public String getItemName() {
        return item_name;
    }

    public int getQty() {
        return qty;
    }

    public String getPrice() {
        return price;
    }

    public String getTotalAmount() {
        return total_amount;
    }

    public String getStockUpdatedDate() {
        return stock_updated_date;
    }
}
