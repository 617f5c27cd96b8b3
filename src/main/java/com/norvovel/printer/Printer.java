/*
 * Contract for a receipt printer: setup, printing a JSON receipt into a promise, and token
 * formatting.
 */
package com.norvovel.printer;

import com.facebook.react.bridge.Promise;

import java.util.ArrayList;

public interface Printer {

    void initPrinter();

    void print(String receipt, Promise promise);

    String formatToken(ArrayList<String> s);
}
