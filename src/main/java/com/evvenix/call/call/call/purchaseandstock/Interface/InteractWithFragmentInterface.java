/*
 * Declares how one component hands another tables of string rows, a text value and clear flags:
 * tables and flags come in three numbered send and receive or get pairs, while the text value has
 * three send methods and one getter.
 */
package com.evvenix.call.call.call.purchaseandstock.Interface;

import java.util.ArrayList;

public interface InteractWithFragmentInterface {
    void sendData(ArrayList<ArrayList<String>> dataToSend);
    void sendData1(ArrayList<ArrayList<String>> dataToSend);
    void sendData2(ArrayList<ArrayList<String>> dataToSend);
    void sendFragmentData(String data);
    void sendFragmentData1(String data);
    void sendFragmentData2(String data);
    String getFragmentData();
    ArrayList<ArrayList<String>> receiveData();
    ArrayList<ArrayList<String>> receiveData1();
    ArrayList<ArrayList<String>> receiveData2();
    void sendClearAllData(boolean clearAllData);
    boolean getClearAllData();
    void sendClearAllData1(boolean clearAllData);
    boolean getClearAllData1();
    void sendClearAllData2(boolean clearAllData);
    boolean getClearAllData2();
}
