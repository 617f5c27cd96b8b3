package com.norvovel;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;

import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.symevan.BTPrinter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Collections;

import standin.JsPromise;
import standin.PrinterStandIn;

/**
 * Plays React Native's part for one call of NativeModules.PrinterModule on the stand-in printer:
 * mvn -q test -Dtest=PrinterModuleExample -Dcall=printCashpowerReceipt -Dreceipt=examples/cashpower.json
 */
@RunWith(RobolectricTestRunner.class)
public class PrinterModuleExample {

    @Test
    public void run() throws Exception {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        NativeModule module = null;
        for (NativeModule m : new PrinterPackage()
                .createNativeModules(new ReactApplicationContext(RuntimeEnvironment.getApplication()))) {
            if (m.getName().equals("PrinterModule")) {
                module = m;
            }
        }
        String call = System.getProperty("call", "printCashpowerReceipt");
        String json = new String(Files.readAllBytes(Paths.get(System.getProperty("receipt", "examples/cashpower.json"))), UTF_8);

        module.getClass().getMethod("initBluetooth").invoke(module);
        shadowOf(adapter).setBondedDevices(Collections.singleton(adapter.getRemoteDevice("10:22:33:44:55:66")));
        JsPromise promise = new JsPromise();
        module.getClass().getMethod(call, String.class, Promise.class).invoke(module, json, promise);

        System.out.println(call + ": " + promise);
        System.out.println("Printer received:");
        System.out.println(PrinterStandIn.current == null ? "nothing" : PrinterStandIn.describe(PrinterStandIn.current.received()));
        BTPrinter.getInstance().disconnect();
    }
}
