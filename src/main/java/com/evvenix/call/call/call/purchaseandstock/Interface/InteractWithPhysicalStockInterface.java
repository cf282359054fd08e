/*
 * Declares one more send and receive pair for a table of string rows, plus a send and get pair for
 * its clear flag.
 */
package com.evvenix.call.call.call.purchaseandstock.Interface;

import java.util.ArrayList;

public interface InteractWithPhysicalStockInterface {
    void sendData3(ArrayList<ArrayList<String>> dataToSend);
    ArrayList<ArrayList<String>> receiveData3();
    void sendClearAllData3(boolean clearAllData);
    boolean getClearAllData3();
}
