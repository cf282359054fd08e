package com.evvenix.call.call.call.purchaseandstock;

/**
 * One entry of the stock report list: the id picks the report screen, the title is shown.
 */
public class ReportModel {

    String id, title;

    public ReportModel(String id, String title) {
        this.id = id;
        this.title = title;
    }
}
