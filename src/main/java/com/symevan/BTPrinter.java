package com.symevan;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;

import com.symevan.utils.BitmapUtils;
import com.symevan.utils.LogUtils;
import com.symevan.utils.StringUtils;

import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Singleton for one Bluetooth printer: raw byte writes for printing, and checksummed hex commands
 * that wait for a reply for label paper.
 */
public final class BTPrinter {
    private final static String TAG = "BTPrinter";
    /**
     * Standard Serial Port Profile UUID, used to open an RFCOMM channel to the printer.
     */
    private static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
    /**
     * Latest reply from onParseData. getDataWithCipherCode clears it before each command and polls
     * until it is set.
     */
    private static volatile String lastResponse = null;

    private List<BTListener> listeners = new CopyOnWriteArrayList<>();
    private BTReceiver mBTReceiver;
    private Context mContext;
    private BluetoothListener bluetoothListener;
    private BluetoothSocket socket;
    private volatile boolean connected = false;
    private OutputStream output;
    /**
     * Extra attempts after the first; 0 means a single try.
     */
    private int retryCount = 0;
    /**
     * Seconds to wait for a reply on each attempt.
     */
    private int timeout = 5;

    private SerialWriter writer;
    private SerialReader reader;

    /**
     * Holder idiom: the instance is built on the first getInstance call, and class loading makes
     * that one-time and thread-safe.
     */
    private static class Holder {
        private static final BTPrinter instance = new BTPrinter();
    }

    public static BTPrinter getInstance() {
        return Holder.instance;
    }

    /**
     * Set the only BTListener, replacing any previous one
     * 
     * @param listener
     */
    public void addListener(BTListener listener) {
        listeners.clear();
        listeners.add(listener);
    }

    private BTPrinter() {

    }

    public BTPrinter setContext(Context context) {
        this.mContext = context;
        return this;
    }

    /**
     * init mandatory params.(Context and bluetoothListener must add to BTPrinter)
     * 
     * @return
     */
    public BTPrinter init() {
        // Must follow setContext and setBluetoothListener. startDiscovery, stopDiscovery and close
        // use the receiver built here and throw NullPointerException before init.
        if (mContext == null || this.bluetoothListener == null) {
            throw new RuntimeException("BluetoothManager must set Context or BluetoothListener");
        }
        mBTReceiver = new BTReceiver(mContext, bluetoothListener);
        return this;
    }

    /**
     * Call back the bluetooth state
     * 
     * @param bluetoothListener
     * @return
     */
    public BTPrinter setBluetoothListener(BluetoothListener bluetoothListener) {
        this.bluetoothListener = bluetoothListener;
        return this;
    }

    public BluetoothListener getBluetoothListener() {
        return bluetoothListener;
    }

    public int getRetryCount() {
        return retryCount;
    }

    /**
     * It's take effect for get command.
     * 
     * @param count
     */
    public void setRetryCount(int count) {
        this.retryCount = count;
    }

    /**
     * It's take effect for get command.(s)
     * 
     * @return timeout
     */
    public int getTimeout() {
        return timeout;
    }

    /**
     * set timeout for get command.the default value is 5s
     * 
     * @param timeout(s)
     */
    public void setTimeout(int timeout) {
        this.timeout = timeout;
    }

    public boolean isConnected() {
        return connected;
    }

    protected void setConnected(boolean connected) {
        this.connected = connected;
    }

    /**
     * Return true if discovery is in progress, and false if else.
     *
     * @return
     */
    public boolean isDiscovering() {
        return BTUtils.isDiscovering();
    }

    public void stopDiscovery() {
        mBTReceiver.stopDiscovery();
    }

    /**
     * Register the receiver and start the discovery
     */
    public void startDiscovery() {
        mBTReceiver.registerReceiver();
        mBTReceiver.start();
    }

    /**
     * Connect to BluetoothDevice
     * 
     * @param device (this device is the ones you choice)
     * @return
     */
    public synchronized boolean connect(BluetoothDevice device) {
        // Synchronized with disconnect, so a connect and a teardown never interleave.
        BluetoothSocket tmp = null;
        try {
            tmp = device.createInsecureRfcommSocketToServiceRecord(SPP_UUID);
            // The socket of an earlier connection or failed attempt is closed and its reader
            // stopped, so only the new one stays open.
            if (reader != null) {
                reader.stop();
                reader = null;
            }
            if (socket != null) {
                socket.close();
            }
            socket = tmp;
        } catch (Exception e) {
            connected = false;
            Log.e(TAG, "CreateRfcommSocket failed!", e);
            return false;
        }
        try {
            socket.connect();
        } catch (IOException e) {
            connected = false;
            Log.e(TAG, "Connection failed", e);
            return false;
        }

        try {
            output = socket.getOutputStream();

            reader = new SerialReader(this, socket.getInputStream());
            writer = new SerialWriter(this, socket.getOutputStream());
            reader.start();
            // The listener is told only on a false-to-true change, so connecting while already
            // connected does not report twice.
            if (bluetoothListener != null && !connected) {
                connected = true;
                bluetoothListener.connected(device);
            }
            connected = true;
            return true;
        } catch (IOException e) {
            connected = false;
            Log.e(TAG, "GetOutputStream failed", e);
            return false;
        }
    }

    /**
     * Disconnect from the device that it's connected
     */
    public synchronized void disconnect() {
        // Each teardown step has its own catch, so a failure stopping the reader or writer still
        // lets the socket close. Errors are ignored.
        try {
            if(reader != null){
                reader.stop();
            }
        } catch (Exception e) {
        }
        reader = null;
        
        try {
            if(writer != null){
                writer.stop();
            }
        } catch (Exception e) {
        }
        writer = null;

        try {
            if (socket != null) {
                socket.close();
            }
        } catch (Exception e) {
        }
        socket = null;

        // disConnect is reported only if the printer was connected, so repeated calls notify once.
        if (connected) {
            connected = false;
            if (bluetoothListener != null) {
                bluetoothListener.disConnect();
            }
        }
    }

    /**
     * Close the connection
     */
    public synchronized void close() {
        disconnect();
        mBTReceiver.unregisterReceiver();
    }

    /**
     * Sets whether to show a log.
     *
     * @param enable
     */
    public void showLog(boolean enable) {
        LogUtils.setDebugEnable(enable);
    }

    /**
     * Getting the BondedDevices
     * 
     * @return
     */
    public List<BluetoothDevice> getBondedDevices() {
        return BTUtils.getBondedDevices();
    }

    /**
     * All write methods need a successful connect, since output stays null until then. IO errors
     * are printed, not thrown. Text is encoded with the platform default charset.
     */
    public void write(String data) {
        try {

            output.write(data.getBytes());
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void write(byte[] data) {
        int len = data.length;
        int total = 0;

        // Sends in slices of at most 20 KiB, so 50,000 bytes go out as 20,480, 20,480 and 9,040. A
        // slice that throws is skipped and later slices still go out.
        while (total < len) {
            int bytes = len - total;
            if (bytes > 20 * 1024) {
                bytes = 20 * 1024;
            }
            LogUtils.d(TAG, "send: " + StringUtils.convertBytesToHex(data));
            try {
                output.write(data, total, bytes);
            } catch (IOException e) {
                e.printStackTrace();
            }
            total = total + bytes;
        }
    }

    public void write(int oneByte) {
        try {
            output.write(oneByte);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void flush() {
        try {
            output.flush();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reset the printer
     */
    public void reset() {
        write(BTCommands.RESET);
        write(BTCommands.DEFAULT_SIZE);
        write(BTCommands.LANG_DEFAULT);
        flush();
    }
    
/*********************** Setting the printer begin ************************************/
    /**
     * Setting the Alignment, default Align Left
     * 
     * @param data Data can be BTCommands.ALIGN_LEFT, BTCommands.ALIGN_CENTER,
     *             BTCommands.ALIGN_RIGHT
     */
    public void setAlignment(byte[] data) {
        write(data);
    }

    /**
     * Align Left
     * 
     * Set the Alignment to left, it will print all the content on the left
     */
    public void alignLeft() {
        setAlignment(BTCommands.ALIGN_LEFT);
    }

    /**
     * Align Center
     * 
     * Set the Alignment to center, it will print all the content in the middle of
     * the paper
     */
    public void alignCenter() {
        setAlignment(BTCommands.ALIGN_CENTER);
    }

    /**
     * Align Right
     * 
     * Set the Alignment to right, it will print all the content on the right
     */
    public void alignRight() {
        setAlignment(BTCommands.ALIGN_RIGHT);
    }
/*************************Print the commands begin************************************/
    /**
     * print String with line feed
     * 
     * @param text
     */
    public void println(String text) {
        println(text.getBytes());
    }

    /**
     * print Bytes with line feed
     * 
     * @param text byte[]
     */
    public void println(byte[] text) {
        write(text);
        write(BTCommands.LF);
        flush();
    }

    /**
     * print String
     * 
     * @param text
     */
    public void print(String text) {
        print(text.getBytes());
    }

    /**
     * print Bytes
     * 
     * @param text
     */
    public void print(byte[] text) {
        write(text);
        flush();
    }

    public void lineFeed() {
        write(BTCommands.LF);
    }

    public void paperIn() {
        write(BTCommands.PAPER_IN);
        // Default distance byte 0x5A, since the command in BTCommands carries none.
        write(new byte[] { (byte) 0x5A });
    }

    public void paperOut() {
        write(BTCommands.PAPER_OUT);
        write(new byte[] { (byte) 0x5A });
    }

    public void paperIn(int value) {
        write(BTCommands.PAPER_IN);
        // Only the low 8 bits of value are sent; 300 becomes 44.
        write(new byte[] { (byte) value });
    }

    public void paperOut(int value) {
        write(BTCommands.PAPER_OUT);
        write(new byte[] { (byte) value });
    }

    public void moneyBox() {
        write(BTCommands.MONEY_BOX);
    }

    /**
     * print Barcode
     * 
     * @param data The value of barcode
     * @param barcodeType Current support the code means:
     *            BTCommands.UPC_A,BTCommands.UPC_E,BTCommands.EAN13,BTCommands.
     *            EAN8,BTCommands.CODE39,
     *            BTCommands.ITF,BTCommands.CODEBAR,BTCommands.CODE93,BTCommands.CODE128
     * @param height Height of barcode
     */
    public void printBarcode(String data, byte barcodeType, int height) {
        printBarcode(data.getBytes(), barcodeType, height);
    }

    /**
     * print Barcode
     * 
     * @param data The value of barcode
     * @param barcodeType Current support the code means:
     *            BTCommands.UPC_A,BTCommands.UPC_E,BTCommands.EAN13,BTCommands.
     *            EAN8,BTCommands.CODE39,
     *            BTCommands.ITF,BTCommands.CODEBAR,BTCommands.CODE93,BTCommands.CODE128
     * @param height Height of barcode
     */
    public void printBarcode(byte[] data, byte barcodeType, int height) {
        // Height is sent as one byte, so values above 255 wrap.
        byte[] b = new byte[] { 0x1D, 0x68, (byte) height };
        write(b);
        byte[] command = new byte[4 + data.length];
        command[0] = (byte) 0x1D;
        command[1] = (byte) 0x6B;
        command[2] = barcodeType;
        // The count is one byte, so data must be at most 255 bytes or the count wraps and no
        // longer matches the bytes that follow.
        command[3] = (byte) data.length;
        for (int i = 4; i < data.length + 4; i++) {
            command[i] = data[i - 4];
        }
        write(command);
        flush();
    }

    /**
     * print QR code
     * 
     * @param qrData
     * @param width
     * @param height
     */
    public void printQRCode(String qrData, int width, int height) {
        // The QR side is the smaller of width and height; 300 by 200 gives 200.
        Bitmap bitmap = BitmapUtils.createQRCode(qrData, Math.min(width, height));
        printImage(bitmap);
    }

    /**
     * Print Bitmap
     * 
     * @param bitmap
     */
    public void printBitmap(Bitmap bitmap) {
        printImage(bitmap);
    }

    /**
     * Builds one raster command: 4 header bytes, 4 size bytes, then one packed row per pixel line,
     * all sent in a single write.
     */
    private void printImage(Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int left = width % 8;
        List<byte[]> list = new ArrayList<byte[]>();
        byte[] command = { 0x1D, 0x76, 0x30, 0x00 };
        list.add(command);
        // Row width in bytes, rounded up and split low byte then high byte: width 100 gives 13
        // bytes, so 13 and 0. Height is also low then high, so 300 gives 44 and 1.
        int widthLow = ((width / 8 + (left != 0 ? 1 : 0)) % 256);
        int widthHigh = ((width / 8 + (left != 0 ? 1 : 0)) / 256);
        byte[] commandh = { (byte) widthLow, (byte) widthHigh,
                (byte) (height % 256), (byte) (height / 256) };
        list.add(commandh);
        StringBuffer zero = new StringBuffer();
        // Zero bits fill the last byte of each row when width is not a multiple of 8; width 100
        // leaves 4 pixels, padded with 4 zeros.
        if (left > 0) {
            for (int i = 0; i < (8 - left); i++) {
                zero.append("0");
            }
        }
        StringBuffer binaryString = new StringBuffer();
        for (int i = 0; i < height; i++) {
            binaryString.setLength(0);
            byte[] bits = new byte[width / 8 + (left != 0 ? 1 : 0)];
            int k = 0;
            for (int j = 0; j < width; j++) {
                int color = bitmap.getPixel(j, i);
                int r, g, b;
                // Alpha is ignored, so a fully transparent pixel of value 0 prints black.
                r = ((color & 0x00FF0000) >> 16);
                g = ((color & 0x0000FF00) >> 8);
                b = color & 0x000000FF;
                // A pixel is printed black only when every channel is at most 200
                if (r <= 200 && g <= 200 && b <= 200) {
                    binaryString.append("1");
                } else {
                    binaryString.append("0");
                }
                // Bits fill from the most significant end, so the leftmost pixel of each group of
                // 8 is the high bit.
                if (binaryString.length() == 8) {
                    bits[k] = (byte) Integer.parseInt(binaryString.toString(), 2);
                    binaryString.setLength(0);
                    k++;
                }
            }

            if (left > 0) {
                binaryString.append(zero);
                bits[k] = (byte) Integer.parseInt(binaryString.toString(), 2);
            }

            list.add(bits);
        }
        write(sysCopy(list));
        flush();
    }

    protected void onParseData(String response) {
        // Called with each reply; setting lastResponse ends the wait in getDataWithCipherCode.
        lastResponse = response;
        for (BTListener l : listeners) {
            l.paresDate(response);
        }
    }

    public void finish() {
        write(BTCommands.LF);
        flush();
    }

    /**
     * Joins the arrays in list order into one array.
     */
    private byte[] sysCopy(List<byte[]> srcArrays) {
        int len = 0;
        for (byte[] srcArray : srcArrays) {
            len += srcArray.length;
        }
        byte[] destArray = new byte[len];
        int destLen = 0;
        for (byte[] srcArray : srcArrays) {
            System.arraycopy(srcArray, 0, destArray, destLen, srcArray.length);
            destLen += srcArray.length;
        }
        return destArray;
    }

    /************************* Printing end ****************************/
    
    
    /********************* For self printer ******************************/
    /**
     * Send the label paper out command
     * 
     * @return: the printer's response, NULL if not connected or read timeout
     */
    public String labelPaperOut() {
        if (!checkReader()) {
            return null;
        }
        return getDataWithCipherCode(BTCommands.LABEL_PAPER_OUT);
    }
    
    /**
     * Move the label paper back by the default distance of 110
     * 
     * @return: 00 status is normal NULL read timeout
     */
    public String labelBack() {
        return labelBack((byte)110);
    }
    
    /**
     * Move the label paper back by any distance
     * 
     * @param len
     *            Distance
     * @return: 00 status is normal NULL read timeout
     */
    public String labelBack(byte len) {
        if (!checkReader()) {
            return null;
        }
        return getDataWithCipherCode(BTCommands.LABEL_BACK + StringUtils.toHexString(len));
    }
    
    /**
     * Move the label paper to the tearing position
     * 
     * @return: 00 status is normal NULL read timeout
     */
    public String labelToTearing() {
        if (!checkReader()) {
            return null;
        }
        return getDataWithCipherCode(BTCommands.LABEL_TEAR);
    }
    
    /**
     * Adjust the label paper by the default distance of 46
     * 
     * @return: 00 status is normal NULL read timeout
     */
    public String labelAdjustSteps() {
        return labelAdjustSteps((byte)46);
    }
    
    /**
     * Adjust the label paper by any distance
     * 
     * @param len :
     *            The distance
     * @return: 00 status is normal NULL read timeout
     */
    public String labelAdjustSteps(byte len) {
        if (!checkReader()) {
            return null;
        }
        return getDataWithCipherCode(BTCommands.LABEL_ADJUST + StringUtils.toHexString(len));
    }
    
    /**
     * Return the printer status information
     * 
     * @return: 00 status is normal NULL read timeout
     */
    public String getPrintStatus() {
        if (!checkReader()) {
            return null;
        }

        return getDataWithCipherCode(BTCommands.PRINTER_STATUS);
    }
    
    /**
     * Label bitmaps are sent in chunks of at most this many pixel rows.
     */
    static final int MAX_LINE = 80;

    /**
     * Sends each chunk. If the printer answers other than "00", it polls the status and resends
     * the chunk until it gets "00" or timeout seconds pass. A null reply is not retried. Returns
     * the last reply, or "00" when the bitmap has no rows.
     */
    public String printLabelBitmap(Bitmap bitmap) {
        String res = "00";
        List<String> bitmaps = bitmapConvert(bitmap);
        for (String item : bitmaps) {
            res = getDataWithCipherCode(BTCommands.BITMAP_PART + item);
            if (res != null && !res.equals("00")) {
                long time = System.currentTimeMillis();

                while (true) {
                    // The time limit is per rejected chunk, counted from its first rejection.
                    if (System.currentTimeMillis() - time <= timeout * 1000) {
                        String status = getPrintStatus();
                        if (status != null && status.equals("00")) {

                            res = getDataWithCipherCode(BTCommands.BITMAP_PART + item);

                            if (res != null && res.equals("00")) {
                                break;
                            }
                        }
                    } else {
                        break;
                    }
                    try {
                        // Sleeps only 1 ms, but each status call can itself wait up to timeout
                        // seconds per attempt.
                        Thread.sleep(1l);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return res;
    }

    /*
     * Bitmap to  byte array
     */
    private List<String> bitmapConvert(Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        // The chunk count rounds up: height 200 gives chunks of 80, 80 and 40 rows.
        int left = height % MAX_LINE;
        int count = height / MAX_LINE;
        if (left != 0) {
            count += 1;
        }
        List<String> resultStrings = new ArrayList<String>(count);
        for (int i = 0; i < count; i++) {
            int lines;
            if (i == count - 1) {
                if (left != 0) {
                    lines = left;
                } else {
                    lines = MAX_LINE;
                }
            } else {
                lines = MAX_LINE;
            }

            List<byte[]> list = new ArrayList<byte[]>();
            int widthLeft = width % 8;
            // Unlike printImage, sizes go high byte first: width 100 gives 0 and 13, and 80 rows
            // give 0 and 80. No command prefix is added here; printLabelBitmap adds BITMAP_PART.
            byte[] commandh = { (byte) ((width / 8 + (widthLeft != 0 ? 1 : 0)) / 256), (byte) ((width / 8 + (widthLeft != 0 ? 1 : 0)) % 256),
                    (byte) (lines / 256), (byte) (lines % 256) };
            list.add(commandh);
            StringBuffer zero = new StringBuffer();
            if (widthLeft > 0) {
                for (int l = 0; l < (8 - widthLeft); l++) {
                    zero.append("0");
                }
            }
            StringBuffer binaryString = new StringBuffer();
            for (int k = 0; k < lines; k++) {
                binaryString.setLength(0);
                byte[] bits = new byte[width / 8 + (widthLeft != 0 ? 1 : 0)];
                int index = 0;

                for (int j = 0; j < width; j++) {
                    int color = bitmap.getPixel(j, k + i * MAX_LINE);

                    // A pixel is white only when all three channels exceed 160; any channel at 160
                    // or lower prints. printImage uses 200 instead.
                    if ((((color >> 16) & 0xFF) > 160) && (((color >> 8) & 0xFF) > 160)
                            && (((color >> 0) & 0xFF) > 160)) {
                        binaryString.append("0");
                    } else {
                        binaryString.append("1");
                    }

                    if (binaryString.length() == 8) {
                        bits[index] = (byte) Integer.parseInt(binaryString.toString(), 2);
                        binaryString.setLength(0);
                        index++;
                    }

                }

                if (widthLeft > 0) {
                    binaryString.append(zero);
                    bits[index] = (byte) Integer.parseInt(binaryString.toString(), 2);
                }

                list.add(bits);
            }

            resultStrings.add(StringUtils.convertBytesToHex(sysCopy(list)));
        }

        return resultStrings;
    }
    
    /*
     * Checking if connected
     * 
     * @return
     */
    private boolean checkReader() {
        // Checks only the flag. If writer is null, writeCipherCode sends nothing and the caller
        // waits out the timeout.
        if (!isConnected()) {
            return false;
        }
        return true;
    }
    
    /*
     * Getting the data with the command
     * 
     * @param cmd
     * @return
     */
    protected String getDataWithCipherCode(String cmd) {
        // Makes retryCount plus one attempts, each waiting up to timeout seconds in 100 ms steps;
        // the defaults 0 and 5 give one attempt of about 5 s. Returns null if none answered or the
        // connection dropped. Interrupts are swallowed and the wait goes on.
        int attempts = retryCount + 1;
        while (attempts > 0) {
            attempts--;
            int outtime = 0;
            if (!isConnected()) {
                return null;
            }
            // Cleared before sending, so a reply to an earlier command is not taken as this one's.
            lastResponse = null;
            writeCipherCode(cmd);

            while (lastResponse == null && outtime < timeout * 1000) {
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                }
                outtime = outtime + 100;
            }

            if (lastResponse != null) {
                return lastResponse;
            }
        }

        return lastResponse;
    }
    
    /**
     * Same frame as writeCipherCode but with no length field; the checksum covers the payload
     * only.
     */
    private void writeCipherCodeNoLen(String data) {
        if (!isConnected()) {
            return;
        }
        if (writer == null) {
            return;
        }
        String sendBuffer = data.replaceAll(" ", "");
        int len = sendBuffer.length();

        int key = 0;
        for (int i = 0; i < len; i = i + 2) {
            if (i == 0) {
                key = Integer.parseInt(sendBuffer.substring(i, i + 2), 16);
            } else {
                key = key ^ Integer.parseInt(sendBuffer.substring(i, i + 2), 16);
            }
        }

        String temp = Integer.toHexString(key);
        if (Integer.toHexString(key).length() != 1) {
            sendBuffer = "02" + sendBuffer + temp;
        } else {
            sendBuffer = "02" + sendBuffer + "0" + temp;
        }
        writer.send(sendBuffer);
    }
    
    /**
     * The frame is "02", a 2-byte big-endian count of payload bytes, the payload, then one XOR
     * checksum byte, all as hex text. "0c 36" becomes 02 0002 0c36 38, since 00^02^0c^36 = 38.
     * After spaces go, the payload must have an even number of hex digits, or substring throws.
     */
    private void writeCipherCode(String data) {
        if (!isConnected()) {
            return;
        }
        if (writer == null) {
            return;
        }

        // top data remove the "space"
        String sendBuffer = data.replaceAll(" ", "");
        int len = sendBuffer.length();
        StringBuffer temString = new StringBuffer();
        temString.append("02");
        // Length counts bytes, not hex digits: 4 digits give 2. The high byte wraps above 65,535
        // bytes.
        String dataLength = StringUtils.convertBytesToHex(new byte[] { (byte) ((len / 2) / 256) }) + StringUtils.convertBytesToHex(new byte[] { (byte) ((len / 2) % 256) });
        sendBuffer = dataLength + sendBuffer;
        temString.append(sendBuffer);

        int key = 0;
        // Runs to len + 4 so the checksum also covers the four hex digits of the length; the
        // leading "02" is left out.
        for (int i = 0; i < len + 4; i = i + 2) {
            if (i == 0) {
                key = Integer.parseInt(sendBuffer.substring(i, i + 2), 16);
            } else {
                key = key ^ Integer.parseInt(sendBuffer.substring(i, i + 2), 16);
            }
        }
        // toHexString drops a leading zero, so a single-digit checksum is padded to two
        // characters.
        if (Integer.toHexString(key).length() != 1) {
            writer.send(temString.toString() + Integer.toHexString(key));
        } else {
            writer.send(temString.toString() + "0" + Integer.toHexString(key));
        }

    }
    
}
