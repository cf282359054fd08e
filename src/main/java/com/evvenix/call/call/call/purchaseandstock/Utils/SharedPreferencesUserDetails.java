/*
 * Reads the "UserDetails" preferences once, at construction, into fields and returns them through
 * getters. Any missing key gives an empty string. An instance keeps the values it read, so later
 * edits to the preferences need a new instance to be seen. The base URL is the one value that does
 * not come from preferences.
 */
package com.evvenix.call.call.call.purchaseandstock.Utils;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPreferencesUserDetails {

    /**
     * All values are kept as the raw strings stored under their keys; nothing here parses or
     * checks them.
     */
    private final String name, mail, mobile, uid, xtag, u_type, doorNo, apartmentName, address1, address2, landmark, locality,
            city, state, country, pin, reg_date, shopDetails, paymentMode;

    /**
     * These four stock settings are public final fields as well as having getters, so callers can
     * read them either way.
     */
    public final String stkDifferentiator, stkValueDifferentiator, stockDetailsCount, negativeStockBalance;

    /**
     * The backend's base URL. Unlike the other fields, it is not read from preferences: the system
     * property "purchaseandstock.domain" (e.g. http://127.0.0.1:PORT/) points it elsewhere.
     */
    private String domain = System.getProperty("purchaseandstock.domain", "https://www.store.example/");

    private Context context;

    /**
     * Each call opens the same private "UserDetails" file. The apartment name is read from the key
     * "appartment_name", and a writer must use that exact spelling.
     */
    public SharedPreferencesUserDetails(Context context) {

        //retrieving user details from SharedPreferences
        SharedPreferences user_details= context.getSharedPreferences("UserDetails",Context.MODE_PRIVATE);
        // getString throws ClassCastException if a key holds a value of another type, so every key
        // read here must be stored as a string.
        uid = user_details.getString("uid","");
        name = user_details.getString("name","");
        xtag = user_details.getString("xtag","");
        u_type = user_details.getString("u_type","");
        mail = user_details.getString("mail","");
        mobile = user_details.getString("mobile","");
        doorNo = user_details.getString("door_no","");
        apartmentName = user_details.getString("appartment_name","");
        address1 = user_details.getString("address1","");
        address2 = user_details.getString("address2","");
        landmark = user_details.getString("landmark","");
        locality = user_details.getString("locality","");
        city = user_details.getString("city","");
        state = user_details.getString("state","");
        country = user_details.getString("country","");
        pin = user_details.getString("pin","");
        reg_date = user_details.getString("reg_date","");
        shopDetails = user_details.getString("shopDetails","");
        paymentMode = user_details.getString("paymentMode","");
        stkDifferentiator = user_details.getString("stkDifferentiator","");
        stkValueDifferentiator = user_details.getString("stkValueDifferentiator","");
        stockDetailsCount = user_details.getString("stockDetailsCount","");
        negativeStockBalance = user_details.getString("negativeStockBalance","");
    }

    public String getShopDetails() {
        return shopDetails;
    }

    public String getPaymentMode() {
        return paymentMode;
    }

    public String getUid() {
        return uid;
    }

    public String getXtag() {
        return xtag;
    }

    public String getU_type() {
        return u_type;
    }

    public String getName() {
        return name;
    }

    public String getMail() {
        return mail;
    }

    public String getMobile() {
        return mobile;
    }

    public String getDoorNo() {
        return doorNo;
    }

    public String getApartmentName() {
        return apartmentName;
    }

    public String getAddress1() {
        return address1;
    }

    public String getAddress2() {
        return address2;
    }

    public String getLandmark() {
        return landmark;
    }

    public String getLocality() {
        return locality;
    }

    public String getCity() {
        return city;
    }

    public String getPin() {
        return pin;
    }

    public String getState() {
        return state;
    }

    public String getCountry() {
        return country;
    }

    /**
     * The system property is read when the object is built, because field initializers run as part
     * of the constructor. Setting it afterwards does not change an existing instance.
     */
    public String getDomain() {
        return domain;
    }

    public String getRegdate() {
        return reg_date;
    }

    /**
     * Returned as stored text, so a caller that needs a number or flag must parse it and handle
     * the empty-string default.
     */
    public String getStkDifferentiator() {
        return stkDifferentiator;
    }

    public String getStkValueDifferentiator() {
        return stkValueDifferentiator;
    }

    public String getStockDetailsCount() {
        return stockDetailsCount;
    }

    /**
     * Like the other stock settings, this is an empty string when the key was never saved.
     */
    public String getNegativeStockBalance() {
        return negativeStockBalance;
    }
}
