/*
 * Exposes Bluetooth receipt printing to React Native JavaScript. One BluetoothPrinter is built
 * with the module, and every bridge method goes through it. JavaScript must call initBluetooth
 * before any print method, because the printer's library handle is created there. Each print
 * method first makes sure a connection exists, connecting to a bonded device if needed. It then
 * hands the JSON receipt string and the promise to the matching BluetoothPrinter method, which
 * settles the promise.
 */
package com.norvovel;

import android.util.Log;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.norvovel.printer.BluetoothPrinter;

public class PrinterModule extends ReactContextBaseJavaModule {

    /**
     * Shared by all bridge calls for the life of the module, so connection state carries over from
     * one print to the next.
     */
    BluetoothPrinter bluetoothPrinter;


    public PrinterModule(ReactApplicationContext reactContext) {
        bluetoothPrinter = new BluetoothPrinter(reactContext);

    }

    @ReactMethod
    public void initBluetooth(){
        bluetoothPrinter.initPrinter();
        Log.e("ggg","printer initialisceir  ");
    }

    /**
     * When no bonded device connects, this resolves with "00" instead of rejecting, so the caller
     * has to tell that case apart from "Print Completed" by the value. The log line reads the
     * connection state again after printing.
     */
    @ReactMethod
    public void printCashpowerReceipt(String receiptObject, final Promise promise) {

        if(!bluetoothPrinter.isConnected()){
            if(bluetoothPrinter.connectPairedDevice()){
                bluetoothPrinter.print(receiptObject, promise);
            }else{
                promise.resolve("00");
            }
        }else{
            bluetoothPrinter.print(receiptObject,promise);
        }
        Log.e("TAG","connected? "+bluetoothPrinter.isConnected());


    }

    @ReactMethod
    public void printTransactionReceipt(String receiptObject, final Promise promise){
        if(!bluetoothPrinter.isConnected()){
            if(bluetoothPrinter.connectPairedDevice()){
                bluetoothPrinter.printTransaction(receiptObject,promise);
            }else{
                promise.resolve("00");
            }
        }else{
            bluetoothPrinter.printTransaction(receiptObject,promise);
        }
        Log.e("TAG","connected? "+bluetoothPrinter.isConnected());
    }


    @ReactMethod
    public void printTestReceipt(String receiptObject, final Promise promise) {
        if(!bluetoothPrinter.isConnected()){
            if(bluetoothPrinter.connectPairedDevice()){
                bluetoothPrinter.printTest(receiptObject,promise);
            }else{
                promise.resolve("00");
            }
        }else{
            bluetoothPrinter.printTest(receiptObject,promise);
        }

        Log.e("TAG","connected? "+bluetoothPrinter.isConnected());

    }


    /**
     * React Native registers the module under this name, and JavaScript uses it to look the module
     * up.
     */
    @Override
    public String getName() {
        return "PrinterModule";
    }



}
