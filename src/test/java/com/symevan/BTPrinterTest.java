package com.symevan;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.symevan.utils.StringUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import standin.PrinterStandIn;

/**
 * The SDK as its callers use it, on the stand-in printer.
 */
@RunWith(RobolectricTestRunner.class)
public class BTPrinterTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
    private final List<String> events = new ArrayList<>();
    private final BluetoothListener listener = new BluetoothListener() {
        public boolean isReader(BluetoothDevice bd) { return bd.getAddress().startsWith("10:22:33"); }
        public void connected(BluetoothDevice bd) { events.add("connected " + bd.getAddress()); }
        public void disConnect() { events.add("disConnect"); }
        public void startedConnect(BluetoothDevice bd) { events.add("startedConnect " + bd.getAddress()); }
        public void startedDiscovery() { events.add("startedDiscovery"); }
        public void finishedDiscovery() { events.add("finishedDiscovery"); }
    };
    private BTPrinter printer;

    @Before
    public void setUp() {
        printer = BTPrinter.getInstance().setContext(app).setBluetoothListener(listener).init();
    }

    @After
    public void tearDown() {
        printer.disconnect();
        printer.setTimeout(5);
        printer.setRetryCount(0);
        printer.showLog(false);
    }

    private BluetoothDevice device(String address, int bondState) {
        BluetoothDevice device = adapter.getRemoteDevice(address);
        shadowOf(device).setBondState(bondState);
        return device;
    }

    private PrinterStandIn connect() {
        shadowOf(adapter).setEnabled(true);
        assertTrue(printer.connect(device("10:22:33:44:55:66", BluetoothDevice.BOND_BONDED)));
        return PrinterStandIn.current;
    }

    private void broadcast(String action, BluetoothDevice device) {
        app.sendBroadcast(new Intent(action).putExtra(BluetoothDevice.EXTRA_DEVICE, device));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static byte[] hex(String hex) {
        return StringUtils.convertHexToBytes(hex);
    }

    /**
     * The frames in what the printer received, each as hex.
     */
    private static List<String> frames(byte[] b) {
        List<String> frames = new ArrayList<>();
        for (int i = 0; i < b.length; ) {
            int n = 4 + ((b[i + 1] & 0xFF) << 8 | (b[i + 2] & 0xFF));
            frames.add(StringUtils.convertBytesToHex(Arrays.copyOfRange(b, i, i + n)));
            i += n;
        }
        return frames;
    }

    private static void await(java.util.function.BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            Thread.sleep(20);
        }
    }

    @Test
    public void discoveryPassesReadersOnAndCloseRestoresTheAdapter() {
        shadowOf(adapter).setEnabled(false);
        printer.startDiscovery();
        assertTrue(adapter.isEnabled());
        assertTrue(printer.isDiscovering());
        printer.stopDiscovery();
        assertFalse(printer.isDiscovering());

        BluetoothDevice bonded = device("10:22:33:00:00:01", BluetoothDevice.BOND_BONDED);
        BluetoothDevice fresh = device("10:22:33:00:00:02", BluetoothDevice.BOND_NONE);
        shadowOf(fresh).setCreatedBond(true);
        broadcast(BluetoothAdapter.ACTION_DISCOVERY_STARTED, null);
        broadcast(BluetoothDevice.ACTION_FOUND, bonded);
        broadcast(BluetoothDevice.ACTION_FOUND, fresh);
        broadcast(BluetoothDevice.ACTION_FOUND, device("AA:22:33:00:00:03", BluetoothDevice.BOND_BONDED));
        broadcast(BluetoothAdapter.ACTION_DISCOVERY_FINISHED, null);

        assertEquals(Arrays.asList("startedDiscovery", "startedConnect 10:22:33:00:00:01",
                "startedConnect 10:22:33:00:00:02", "finishedDiscovery"), events);
        assertEquals(BluetoothDevice.BOND_BONDED, fresh.getBondState());

        printer.close();
        assertFalse(adapter.isEnabled());
    }

    @Test
    public void pairingWithAPinConnectsOnlyOnThePairingRequest() {
        BTReceiver receiver = new BTReceiver(app, "1234", listener);
        receiver.registerReceiver();
        BluetoothDevice fresh = device("10:22:33:00:00:02", BluetoothDevice.BOND_NONE);
        shadowOf(fresh).setCreatedBond(true);

        broadcast(BluetoothDevice.ACTION_FOUND, fresh);
        assertTrue(events.isEmpty());
        broadcast(BluetoothDevice.ACTION_PAIRING_REQUEST, fresh);
        assertEquals(Arrays.asList("startedConnect 10:22:33:00:00:02"), events);
        assertArrayEquals("1234".getBytes(), shadowOf(fresh).getPin());
        receiver.unregisterReceiver();

        BluetoothDevice other = device("10:22:33:00:00:03", BluetoothDevice.BOND_NONE);
        shadowOf(other).setCreatedBond(true);
        assertEquals(other, BTUtils.pair("10:22:33:00:00:03", "0000"));
        assertEquals(BluetoothDevice.BOND_BONDED, other.getBondState());
        assertNull(BTUtils.pair("not an address", "0000"));
    }

    @Test
    public void connectAndDisconnectTellTheListenerOnce() {
        connect();
        assertTrue(printer.isConnected());
        printer.disconnect();
        printer.disconnect();
        assertFalse(printer.isConnected());
        assertEquals(Arrays.asList("connected 10:22:33:44:55:66", "disConnect"), events);
    }

    @Test
    public void textAndFormatCommandsReachThePrinter() {
        PrinterStandIn standIn = connect();
        printer.reset();
        printer.write("a");
        printer.print("b");
        printer.println("c");
        printer.lineFeed();
        printer.alignLeft();
        printer.alignCenter();
        printer.alignRight();
        printer.paperIn();
        printer.paperOut();
        printer.paperIn(300);
        printer.paperOut(25);
        printer.moneyBox();
        printer.finish();

        assertEquals("1b40 1d2100 1b7480 61 62 630a 0a 1b6100 1b6101 1b6102 1b6a5a 1b4a5a 1b6a2c 1b4a19 1b700019fa 0a"
                .replace(" ", ""), StringUtils.convertBytesToHex(standIn.received()));
    }

    @Test
    public void barcodeGoesWithItsHeightTypeAndLength() {
        PrinterStandIn standIn = connect();
        printer.printBarcode("123456", BTCommands.CODE128, 80);
        assertArrayEquals(hex("1d6850 1d6b4906 313233343536"), standIn.received());
    }

    @Test
    public void qrCodeGoesAsARasterThatReadsBack() throws Exception {
        PrinterStandIn standIn = connect();
        printer.printQRCode("token 1234", 200, 160);

        byte[] out = standIn.received();
        assertArrayEquals(hex("1d763000 1400 a000"), Arrays.copyOf(out, 8));
        assertEquals(8 + 20 * 160, out.length);
        int[] pixels = new int[160 * 160];
        for (int i = 0; i < pixels.length; i++) {
            boolean black = (out[8 + i / 8] & (0x80 >> (i % 8))) != 0;
            pixels[i] = black ? Color.BLACK : Color.WHITE;
        }
        BinaryBitmap image = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(160, 160, pixels)));
        assertEquals("token 1234", new QRCodeReader().decode(image).getText());
    }

    @Test
    public void bitmapRowsArePackedHighBitFirstAndPadded() {
        PrinterStandIn standIn = connect();
        Bitmap bitmap = Bitmap.createBitmap(10, 2, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.WHITE);
        bitmap.setPixel(0, 0, Color.BLACK);
        bitmap.setPixel(9, 0, Color.rgb(200, 200, 200));
        bitmap.setPixel(1, 1, Color.rgb(201, 0, 0));
        bitmap.setPixel(8, 1, Color.rgb(0, 0, 0));
        printer.printBitmap(bitmap);

        assertArrayEquals(hex("1d763000 0200 0200 8040 0080"), standIn.received());
    }

    @Test
    public void labelCommandsAreFramedAndReturnThePrintersReply() {
        PrinterStandIn standIn = connect();
        assertEquals("00", printer.getPrintStatus());
        assertEquals("00", printer.labelPaperOut());
        assertEquals("00", printer.labelBack());
        assertEquals("00", printer.labelToTearing());
        assertEquals("00", printer.labelAdjustSteps((byte) 0x3E));

        // Length counts payload bytes; the checksum XORs length and payload, padded to two digits.
        assertEquals(Arrays.asList("0200020c3638", "0200030c37053d", "0200040c37026e53", "0200030c37033b",
                "0200040c37043e05"), frames(standIn.received()));
    }

    @Test
    public void labelCommandsReturnNullWithoutAReply() {
        assertNull(printer.getPrintStatus());
        assertNull(printer.labelBack((byte) 1));

        PrinterStandIn standIn = connect();
        standIn.status = null;
        printer.setTimeout(1);
        printer.setRetryCount(1);
        assertNull(printer.labelToTearing());
        assertEquals(2, frames(standIn.received()).size());
    }

    @Test
    public void labelBitmapGoesIn80RowChunksResentUntilTheStatusIsReady() throws Exception {
        PrinterStandIn standIn = connect();
        Bitmap bitmap = Bitmap.createBitmap(16, 200, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.BLACK);
        assertEquals("00", printer.printLabelBitmap(bitmap));

        List<String> frames = frames(standIn.received());
        assertEquals(3, frames.size());
        assertTrue(frames.get(0).startsWith("0200a70c350100020050ffff"));
        assertEquals(frames.get(0), frames.get(1));
        assertTrue(frames.get(2).startsWith("0200570c350100020028ffff"));

        int sent = standIn.received().length;
        standIn.status = "01";
        new Thread(() -> {
            try {
                Thread.sleep(500);
            } catch (InterruptedException e) {
            }
            standIn.status = "00";
        }).start();
        assertEquals("00", printer.printLabelBitmap(Bitmap.createBitmap(bitmap, 0, 0, 16, 80)));
        List<String> again = frames(Arrays.copyOfRange(standIn.received(), sent, standIn.received().length));
        assertEquals(frames.get(0), again.get(0));
        assertEquals(frames.get(0), again.get(again.size() - 1));
        assertEquals("0200020c3638", again.get(again.size() - 2));
    }

    @Test
    public void replyFramesSplitOverReadsAndAsciiRepliesReachTheListener() throws Exception {
        PrinterStandIn standIn = connect();
        List<String> replies = new ArrayList<>();
        printer.addListener(replies::add);

        standIn.getInputStreamFeeder().write(hex("020001"));
        standIn.getInputStreamFeeder().flush();
        Thread.sleep(100);
        standIn.getInputStreamFeeder().write(hex("0a0b"));
        standIn.getInputStreamFeeder().flush();
        await(() -> replies.size() == 1);
        // One 8-byte read holds a whole frame and the start of the next reply, which stays buffered.
        standIn.getInputStreamFeeder().write(hex("0200010c0d"
                + StringUtils.convertBytesToHex(BTCommands.BITMAP_OK.getBytes(ISO_8859_1))));
        standIn.getInputStreamFeeder().flush();

        await(() -> replies.size() == 3);
        assertEquals(Arrays.asList("0a", "0c", BTCommands.BITMAP_OK), replies);
    }

    @Test
    public void aListenerMayDisconnectOnAReply() throws Exception {
        PrinterStandIn standIn = connect();
        List<Throwable> crashes = new ArrayList<>();
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crashes.add(e));
        try {
            printer.addListener(reply -> printer.disconnect());
            standIn.getInputStreamFeeder().write(hex("0200010a0b"));
            standIn.getInputStreamFeeder().flush();
            await(() -> !printer.isConnected());
            Thread.sleep(100);
            assertEquals(new ArrayList<Throwable>(), crashes);
        } finally {
            printer.addListener(reply -> { });
            Thread.setDefaultUncaughtExceptionHandler(before);
        }
    }

    @Test
    public void connectingAgainClosesThePreviousConnection() throws Exception {
        PrinterStandIn first = connect();
        connect();
        assertThrows(IOException.class, () -> first.getInputStreamFeeder().write(0));
        Thread.sleep(100);
        assertTrue(printer.isConnected());
        assertEquals("00", printer.getPrintStatus());
    }

    @Test
    public void showLogSwitchesTheDebugLog() {
        connect();
        printer.showLog(true);
        printer.write(new byte[] { 0x1B, 0x40 });
        assertNotNull(lastLog());
        assertEquals("send: 1b40", lastLog());

        ShadowLog.clear();
        printer.showLog(false);
        printer.write(new byte[] { 0x1B, 0x40 });
        assertNull(lastLog());
    }

    private static String lastLog() {
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("BTPrinter");
        return logs.isEmpty() ? null : logs.get(logs.size() - 1).msg;
    }
}
