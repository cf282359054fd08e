/*
 * Holds one record of purchase, payment, stock-entry, stock-balance, alter and physical-stock
 * values, all as String fields. A getter and setter pair exists for most fields. Nothing is
 * parsed, computed or validated: amounts, quantities and dates are kept as the exact text supplied
 * and returned unchanged. An instance is filled either by one call to the all-fields constructor,
 * or by the empty constructor followed by setters. Both paths write the same fields, so a later
 * setter overwrites what the constructor stored.
 */
package com.evvenix.call.call.call.purchaseandstock;

public class Alldata {

    /**
     * Every field is a String and stays null after the no-argument constructor, so a getter can
     * return null until its setter runs.
     */
    private String purchasedate;
    private String vendorname;
    private String billno;
    private String paystatus;
    private String modeofpayment;
    private String paymentamount;
    private String paymentreference;
    private String txndetails;
    private String totaltransaction;
    private String purchasecode;
    private String purchaseby;
    private String stockupdatestatus;
    private String shopname;
    private String stockcode;
    private String stockpurchasecode;
    private String shopname1;
    private String stockby;
    private String resourcename;
    private String stockreference;
    private String storageLocation;
    private String stockstatus;
    private String productcode;
    private String productname;
    /**
     * quantity, price and stock_totalamt are stored independently, and nothing here multiplies
     * quantity by price. A total of "50" can therefore sit beside quantity "2" and price "20"
     * unless the caller keeps them consistent.
     */
    private String quantity;
    private String price;
    private String stock_totalamt;
    private String stockdate;
    private String slno;
    private String shopsname;
    private String productnames;
    /**
     * stockbalance, avgunitcost and avgtotalcost are plain text like the rest; no balance or
     * average is worked out in this class.
     */
    private String stockbalance;
    private String avgunitcost;
    private String avgtotalcost;

    /**
     * The alter values are separate fields from avgunitcost and avgtotalcost, so setting one group
     * leaves the other untouched.
     */
    private String altermode;
    private String alterunitcost;
    private String altertotalcost;
    private String paymentmode;
    private String payment_amount;

    // physical stock
    private String  phy_slno;
    private String  phy_shopname;
    private String  phy_stk_entry_by;
    private String  phy_location;
    private String  phy_productname;
    private String  phy_qty;
    private String  phy_productcode;
    private String  phy_entrydate;



    /**
     * Leaves every field null, for filling values one by one through the setters.
     */
    public Alldata() {
    }


    /**
     * Takes 46 positional String arguments in an order that differs from the field declarations:
     * vendorname is first, purchasedate ninth and slno eleventh. Because every parameter has the
     * same type, swapping two arguments still compiles and silently stores each value in the other
     * field, so callers must follow this exact order.
     */
    public Alldata(String vendorname, String billno, String paystatus, String modeofpayment, String paymentamount,
                   String paymentreference, String txndetails, String totaltransaction,
                   String purchasedate, String purchasecode, String slno, String purchaseby, String stockupdatestatus,
                    String shopname, String stockcode, String stockpurchasecode, String shopname1,
                    String stockby, String resourcename, String stockreference,
                   String storageLocation, String stockstatus, String productcode, String productname, String quantity,
                   String price, String stock_totalamt, String stockdate, String paymentmode,
                   String payment_amount, String shopsname, String productnames, String stockbalance,
                   String avgunitcost, String avgtotalcost, String altermode, String alterunitcost,
                   String altertotalcost , String phy_slno, String phy_shopname, String phy_stk_entry_by,
                   String phy_location, String phy_productname, String phy_qty, String phy_productcode, String phy_entrydate ) {
        // Each assignment stores the given reference with no trimming or null check, so an empty
        // string stays empty and null stays null.
        this.vendorname = vendorname;
        this.billno = billno;
        this.paystatus = paystatus;
        this.modeofpayment = modeofpayment;
        this.paymentreference = paymentreference;
        this.totaltransaction = totaltransaction;
        this.txndetails = txndetails;
        this.purchasedate = purchasedate;
        this.purchasecode = purchasecode;
        this.paymentamount = paymentamount;
        this.purchaseby = purchaseby;
        this.stockupdatestatus = stockupdatestatus;
        this.shopname = shopname;
        this.stockcode = stockcode;
        this.stockpurchasecode = stockpurchasecode;

        // shopname1 is a separate field from shopname, and shopsname and phy_shopname are separate
        // again; these four shop names never share a value unless the caller passes the same text
        // to each.
        this.shopname1 = shopname1;
        this.stockby = stockby;
        this.resourcename = resourcename;
        this.stockreference = stockreference;
        this.storageLocation = storageLocation;
        this.stockstatus = stockstatus;
        this.productcode = productcode;
        this.productname = productname;
        this.quantity = quantity;
        this.price = price;
        this.stock_totalamt = stock_totalamt;
        this.stockdate = stockdate;
        this.slno = slno;

        this.shopsname = shopsname;
        this.productnames = productnames;
        this.stockbalance = stockbalance;
        this.avgunitcost = avgunitcost;
        this.avgtotalcost = avgtotalcost;

        this.altermode = altermode;
        this.alterunitcost = alterunitcost;
        this.altertotalcost= altertotalcost;

        //phy
        this.phy_slno = phy_slno;
        this.phy_shopname = phy_shopname ;
        this.phy_stk_entry_by = phy_stk_entry_by;
        this.phy_location  = phy_location ;
        this.phy_productname = phy_productname ;
        this.phy_qty  = phy_qty ;
        this.phy_productcode  = phy_productcode ;
        this.phy_entrydate = phy_entrydate;


    }

    /**
     * Getters return the stored reference as it is, and setters replace it with no check, so null
     * or empty input is accepted everywhere.
     */
    public String getPurchasedate() {
        return purchasedate;
    }

    public void setPurchasedate(String purchasedate) {
        this.purchasedate = purchasedate;
    }

    public String getVendorname() {
        return vendorname;
    }

    public void setVendorname(String vendorname) {
        this.vendorname = vendorname;
    }

    public String getBillno() {
        return billno;
    }

    public void setBillno(String billno) {
        this.billno = billno;
    }

    public String getPaystatus() {
        return paystatus;
    }

    public void setPaystatus(String paystatus) {
        this.paystatus = paystatus;
    }

    public String getModeofpayment() {
        return modeofpayment;
    }

    public void setModeofpayment(String modeofpayment) {
        this.modeofpayment = modeofpayment;
    }

    public String getPaymentamount() {
        return paymentamount;
    }

    public void setPaymentamount(String paymentamount) {
        this.paymentamount = paymentamount;
    }

    public String getPaymentreference() {
        return paymentreference;
    }

    public void setPaymentreference(String paymentreference) {
        this.paymentreference = paymentreference;
    }

    public String getTxndetails() {
        return txndetails;
    }

    public void setTxndetails(String txndetails) {
        this.txndetails = txndetails;
    }

    public String getTotaltransaction() {
        return totaltransaction;
    }

    public void setTotaltransaction(String totaltransaction) {
        this.totaltransaction = totaltransaction;
    }

    public String getPurchasecode() {
        return purchasecode;
    }

    public void setPurchasecode(String purchasecode) {
        this.purchasecode = purchasecode;
    }

    public String getPurchaseby() {
        return purchaseby;
    }

    public void setPurchaseby(String purchaseby) {
        this.purchaseby = purchaseby;
    }

    public String getStockupdatestatus() {
        return stockupdatestatus;
    }

    public void setStockupdatestatus(String stockupdatestatus) {
        this.stockupdatestatus = stockupdatestatus;
    }

    /**
     * Returns only shopname; shopname1, shopsname and phy_shopname are read through their own
     * getters.
     */
    public String getShopname() {
        return shopname;
    }

    public void setShopname(String shopname) {
        this.shopname = shopname;
    }

    public String getStockcode() {
        return stockcode;
    }

    public void setStockcode(String stockcode) {
        this.stockcode = stockcode;
    }

    public String getStockpurchasecode() {
        return stockpurchasecode;
    }

    public void setStockpurchasecode(String stockpurchasecode) {
        this.stockpurchasecode = stockpurchasecode;
    }

    public String getShopname1() {
        return shopname1;
    }

    public void setShopname1(String shopname1) {
        this.shopname1 = shopname1;
    }

    public String getStockby() {
        return stockby;
    }

    public void setStockby(String stockby) {
        this.stockby = stockby;
    }

    public String getResourcename() {
        return resourcename;
    }

    public void setResourcename(String resourcename) {
        this.resourcename = resourcename;
    }

    public String getStockreference() {
        return stockreference;
    }

    public void setStockreference(String stockreference) {
        this.stockreference = stockreference;
    }

    /**
     * storageLocation is a different field from phy_location; setting one does not affect the
     * other.
     */
    public String getStorageLocation() {
        return storageLocation;
    }

    public void setStorageLocation(String storageLocation) {
        this.storageLocation = storageLocation;
    }

    public String getStockstatus() {
        return stockstatus;
    }

    public void setStockstatus(String stockstatus) {
        this.stockstatus = stockstatus;
    }

    public String getProductcode() {
        return productcode;
    }

    public void setProductcode(String productcode) {
        this.productcode = productcode;
    }

    public String getProductname() {
        return productname;
    }

    public void setProductname(String productname) {
        this.productname = productname;
    }

    /**
     * Quantity comes back as text, so a caller needing a number must parse it. Input such as "" or
     * "abc" fails at that parse, not here.
     */
    public String getQuantity() {
        return quantity;
    }

    public void setQuantity(String quantity) {
        this.quantity = quantity;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    /**
     * Returns whatever total was last stored; it is not recomputed from getQuantity and getPrice.
     */
    public String getStock_totalamt() {
        return stock_totalamt;
    }

    public void setStock_totalamt(String stock_totalamt) {
        this.stock_totalamt = stock_totalamt;
    }

    public String getStockdate() {
        return stockdate;
    }

    public void setStockdate(String stockdate) {
        this.stockdate = stockdate;
    }

    /**
     * slno and phy_slno are separate values, each set only by the constructor or by its own
     * setter.
     */
    public String getSlno() {
        return slno;
    }

    public void setSlno(String slno) {
        this.slno = slno;
    }

    public String getShopsname() {
        return shopsname;
    }

    public void setShopsname(String shopsname) {
        this.shopsname = shopsname;
    }

    public String getProductnames() {
        return productnames;
    }

    public void setProductnames(String productnames) {
        this.productnames = productnames;
    }

    /**
     * The stock balance is returned as stored text, and no arithmetic in this class updates it
     * when quantity or phy_qty change.
     */
    public String getStockbalance() {
        return stockbalance;
    }

    public void setStockbalance(String stockbalance) {
        this.stockbalance = stockbalance;
    }

    public String getAvgunitcost() {
        return avgunitcost;
    }

    public void setAvgunitcost(String avgunitcost) {
        this.avgunitcost = avgunitcost;
    }

    public String getAvgtotalcost() {
        return avgtotalcost;
    }

    public void setAvgtotalcost(String avgtotalcost) {
        this.avgtotalcost = avgtotalcost;
    }

    /**
     * The alter accessors read and write only the three alter fields.
     */
    public String getAltermode() {
        return altermode;
    }

    public void setAltermode(String altermode) {
        this.altermode = altermode;
    }

    public String getAlterunitcost() {
        return alterunitcost;
    }

    public void setAlterunitcost(String alterunitcost) {
        this.alterunitcost = alterunitcost;
    }

    public String getAltertotalcost() {
        return altertotalcost;
    }

    public void setAltertotalcost(String altertotalcost) {
        this.altertotalcost = altertotalcost;
    }

    /**
     * From here on, each accessor reads or writes a single phy_ field and touches no other field.
     */
    public String getPhy_slno() {
        return phy_slno;
    }

    public void setPhy_slno(String phy_slno) {
        this.phy_slno = phy_slno;
    }

    public String getPhy_shopname() {
        return phy_shopname;
    }

    public void setPhy_shopname(String phy_shopname) {
        this.phy_shopname = phy_shopname;
    }

    public String getPhy_stk_entry_by() {
        return phy_stk_entry_by;
    }

    public void setPhy_stk_entry_by(String phy_stk_entry_by) {
        this.phy_stk_entry_by = phy_stk_entry_by;
    }

    public String getPhy_location() {
        return phy_location;
    }

    public void setPhy_location(String phy_location) {
        this.phy_location = phy_location;
    }

    public String getPhy_productname() {
        return phy_productname;
    }

    public void setPhy_productname(String phy_productname) {
        this.phy_productname = phy_productname;
    }

    /**
     * Physical quantity is text, like quantity, and has to be parsed by the caller before any
     * comparison with it.
     */
    public String getPhy_qty() {
        return phy_qty;
    }

    public void setPhy_qty(String phy_qty) {
        this.phy_qty = phy_qty;
    }

    public String getPhy_productcode() {
        return phy_productcode;
    }

    public void setPhy_productcode(String phy_productcode) {
        this.phy_productcode = phy_productcode;
    }

    public String getPhy_entrydate() {
        return phy_entrydate;
    }

    /**
     * Overwrites the stored value; any earlier value, from the constructor or a previous call, is
     * lost.
     */
    public void setPhy_entrydate(String phy_entrydate) {
        this.phy_entrydate = phy_entrydate;
    }
}
