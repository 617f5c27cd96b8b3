/*
 * Receives each response string that BTPrinter's onParseData hands to its single registered
 * listener.
 */
package com.symevan;

public interface BTListener {

    void paresDate(String data);
}
