package com.symevan;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.PrinterStandIn;

/**
 * The printer SDK as its callers use it, on the stand-in printer:
 * mvn -q test -Dtest=BTPrinterExample -Dtext="Hello printer"
 */
@RunWith(RobolectricTestRunner.class)
public class BTPrinterExample {

    @Test
    public void run() {
        String text = System.getProperty("text", "Hello printer");
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        BluetoothDevice device = adapter.getRemoteDevice("10:22:33:44:55:66");

        BTPrinter printer = BTPrinter.getInstance().setContext(RuntimeEnvironment.getApplication())
                .setBluetoothListener(new BluetoothListener() {
                    public boolean isReader(BluetoothDevice bd) { return true; }
                    public void connected(BluetoothDevice bd) { System.out.println("connected to " + bd.getAddress()); }
                    public void disConnect() { System.out.println("disconnected"); }
                    public void startedConnect(BluetoothDevice bd) { }
                    public void startedDiscovery() { }
                    public void finishedDiscovery() { }
                }).init();
        printer.connect(device);
        printer.reset();
        printer.alignCenter();
        printer.println(text);
        printer.printBarcode(text, BTCommands.CODE128, 80);
        printer.printQRCode(text, 160, 160);
        printer.finish();
        String status = printer.getPrintStatus();

        System.out.println("Printer received:");
        System.out.println(PrinterStandIn.describe(PrinterStandIn.current.received()));
        System.out.println("Status: " + status);
        printer.disconnect();
    }
}
