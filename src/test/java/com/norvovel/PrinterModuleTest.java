package com.norvovel;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;

import com.calrodor.chapmanXpressApp.MainApplication;
import com.facebook.react.ReactNativeHost;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.symevan.BTPrinter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Method;
import java.util.Collections;
import java.util.List;

import standin.JsPromise;
import standin.PrinterStandIn;

/**
 * The module as React Native gets it from PrinterPackage, printing on the stand-in printer.
 */
@RunWith(RobolectricTestRunner.class)
public class PrinterModuleTest {

    private static final String TOKEN = "12345678901234567890";

    private final BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
    private PrinterModule module;

    @Before
    public void setUp() {
        shadowOf(adapter).setEnabled(true);
        NativeModule created = new PrinterPackage()
                .createNativeModules(new ReactApplicationContext(RuntimeEnvironment.getApplication())).get(0);
        assertEquals("PrinterModule", created.getName());
        module = (PrinterModule) created;
        module.initBluetooth();
        bond("10:22:33:44:55:66");
    }

    @After
    public void tearDown() {
        BTPrinter.getInstance().disconnect();
    }

    private void bond(String address) {
        shadowOf(adapter).setBondedDevices(Collections.singleton(adapter.getRemoteDevice(address)));
    }

    private static String cashpower(String tokens) {
        return "{\"receipt\":\"R-77\",\"meter_serial\":\"04123456789\",\"customer_name\":\"Awa Jallow\","
                + "\"total_payment\":\"510\",\"fee\":10,\"amount\":500,\"units\":41.5,\"staff\":\"Lamin\","
                + "\"created_at\":\"2026-08-01T10:15:00Z\",\"list_tokens\":[" + tokens + "]}";
    }

    private static String printed() {
        return new String(PrinterStandIn.current.received(), ISO_8859_1);
    }

    @Test
    public void mainApplicationHandsPrinterPackageToReactNative() throws Exception {
        ReactNativeHost host = new MainApplication().getReactNativeHost();
        Method packages = ReactNativeHost.class.getDeclaredMethod("getPackages");
        packages.setAccessible(true);
        assertTrue(((List<?>) packages.invoke(host)).stream().anyMatch(p -> p instanceof PrinterPackage));
    }

    @Test
    public void cashpowerReceiptPrintsOneTokenDoubleHeight() {
        JsPromise promise = new JsPromise();
        module.printCashpowerReceipt(cashpower("\"" + TOKEN + "\""), promise);

        assertEquals("Print Completed", promise.resolved);
        String out = printed();
        assertTrue(out.startsWith("\u001b@\u001d!\u0000\u001bt\u0080"));
        assertTrue(out.contains("1 Aug 2026 10:15:00 GMT\nRECEIPT NO .: R-77\nMETER NO .: 04123456789\nAwa Jallow\n"));
        assertTrue(out.contains("\u001d!\u00011234-5678-9012-3456-7890\n\u001d!\u0000"));
        assertTrue(out.contains("\nAmount Paid .: 510\nFee .: 10\nCashpower Amount .: 500\nTotal Units .: 41.5\n"));
        assertTrue(out.contains("Operator: Lamin\nUse Energy Wisely!\u001ba\u0001\n\nPhone: - - 5550100\n"));
    }

    @Test
    public void cashpowerReceiptPrintsSeveralTokensOneALineNormalSize() {
        JsPromise promise = new JsPromise();
        module.printCashpowerReceipt(cashpower("\"11112222333344445555\",\"66667777888899990000\""), promise);

        assertEquals("Print Completed", promise.resolved);
        assertTrue(printed().contains("*\n\u001d!\u00001111-2222-3333-4444-5555\n6666-7777-8888-9999-0000\n\n\u001d!\u0000*"));
    }

    @Test
    public void transactionReceiptPrintsTheTransactionJson() {
        JsPromise promise = new JsPromise();
        module.printTransactionReceipt("{\"receipt\":\"T-9\",\"meter_serial\":\"0411\",\"customer\":\"Musa\","
                + "\"total\":210,\"fee\":10,\"amount\":\"200\",\"units\":\"16.6\",\"contact\":\"7012345\","
                + "\"staff\":\"Binta\",\"created\":\"01/08/2026 10:15\",\"list_tokens\":[\"" + TOKEN + "\"]}", promise);

        assertEquals("Print Completed", promise.resolved);
        String out = printed();
        assertTrue(out.contains("01/08/2026 10:15\nRECEIPT NO .: T-9\nMETER NO .: 0411\nMusa\n0411\n"));
        assertTrue(out.contains("\u001d!\u00011234-5678-9012-3456-7890\n"));
        assertTrue(out.contains("Amount Paid .: 210\nFee .: 10\nCashpower Amount .: 200\nTotal Units .: 16.6\n"));
        assertTrue(out.contains("Operator: Binta\n") && out.contains("Phone: 7012345 - 5550100"));
    }

    @Test
    public void testReceiptPrintsFixedText() {
        JsPromise promise = new JsPromise();
        module.printTestReceipt("{}", promise);

        assertEquals("Print Completed", promise.resolved);
        String out = printed();
        assertTrue(out.contains("\u001d!\u0011Northwind Power\n----\n"));
        assertTrue(out.contains("\u001d!\u0001fvvtttt\n"));
    }

    @Test
    public void receiptsThatFailMidPrintReject() {
        JsPromise cashpower = new JsPromise();
        module.printCashpowerReceipt(cashpower("\"" + TOKEN + "\"").replace("\"customer_name\":\"Awa Jallow\",", ""), cashpower);
        assertNull(cashpower.resolved);
        assertTrue(String.valueOf(cashpower.rejected).contains("NullPointerException"));

        JsPromise transaction = new JsPromise();
        module.printTransactionReceipt("{\"receipt\":\"T-9\",\"list_tokens\":[\"" + TOKEN + "\"]}", transaction);
        assertNull(transaction.resolved);
        assertTrue(String.valueOf(transaction.rejected).contains("NullPointerException"));
    }

    @Test
    public void noPrinterWhoseAddressStartsWith102233ResolvesZeroZero() {
        bond("AA:22:33:44:55:66");
        JsPromise promise = new JsPromise();
        module.printCashpowerReceipt(cashpower("\"" + TOKEN + "\""), promise);

        assertEquals("00", promise.resolved);
        assertNull(promise.rejected);
        assertFalse(BTPrinter.getInstance().isConnected());
    }

    @Test
    public void bitmapOkReplyFeedsPaper() throws Exception {
        module.printTestReceipt("{}", new JsPromise());

        PrinterStandIn.current.getInputStreamFeeder().write("bitmap ok".getBytes(ISO_8859_1));
        PrinterStandIn.current.getInputStreamFeeder().flush();

        for (int i = 0; i < 100 && !printed().endsWith("\u001bJ\u0019"); i++) {
            Thread.sleep(20);
        }
        assertTrue(printed().endsWith("\u001bJ\u0019"));
    }
}
