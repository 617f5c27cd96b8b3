/*
 * Drives a Bluetooth receipt printer through the BTPrinter library. initPrinter builds the library
 * instance and listens on it, and connectPairedDevice opens a link to a bonded device. print,
 * printTransaction and printTest each write a receipt as a series of alignment, size-command and
 * text writes ending in flush; print and printTransaction first parse the JSON with Gson.
 * initPrinter must run first, since every other method dereferences mBTPrinter, which only it
 * assigns. formatToken and the print methods share the currentSize field: formatToken picks the
 * token font size, and the print call writes it just before the token block.
 */
package com.norvovel.printer;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.util.Log;

import com.facebook.react.bridge.Promise;
import com.google.gson.Gson;
import com.symevan.BTCommands;
import com.symevan.BTListener;
import com.symevan.BTPrinter;
import com.symevan.BluetoothListener;

import java.util.ArrayList;
import java.util.List;

public class BluetoothPrinter implements Printer {

    /**
     * Held from construction so that initPrinter can hand it to BTPrinter later.
     */
    private Context context;

    /**
     * Null until initPrinter runs, so any method reaching it earlier throws NullPointerException.
     */
    private BTPrinter mBTPrinter;
    /**
     * Command byte arrays from BTCommands are written to the printer to switch language and
     * character size. After a large block, the print methods write size again to go back to normal
     * text.
     */
    private byte[] lang = BTCommands.LANG_DEFAULT;
    private byte[] size = BTCommands.DEFAULT_SIZE;
    private byte[] sizeDouble = BTCommands.DOUBLE_SIZE;
    private byte[] sizeDoubleHeight = BTCommands.DOUBLE_HEIGHT_SIZE;
    private static String encode = "GB2312";

    /**
     * Font size for the token block: double height for one token and normal size for several.
     * Because it is an instance field, print writes whatever the last formatToken call left here,
     * so formatToken must run before the token block is written.
     */
    private byte[] currentSize = sizeDoubleHeight;

    public BluetoothPrinter(Context context) {
        this.context = context;
    }

    /**
     * Splits each token into hyphen-joined groups: the first 16 characters as four groups of four,
     * and the rest as a fifth group. For example, "12345678901234567890" becomes
     * "1234-5678-9012-3456-7890". Every token needs at least 16 characters or substring throws
     * StringIndexOutOfBoundsException, and an empty list throws on get(0). One token gives a
     * result with no trailing newline. Several tokens give one line each, every line ending in a
     * newline.
     */
    @Override
    public String formatToken(ArrayList<String> token) {

        Log.e("format", "formatting");
        String tokenStr;
        int tokenCount = token.size();
        String singleToken = token.get(0);
        // Reset on every call so that a previous multi-token receipt does not leave the next
        // single-token receipt in normal size.
        currentSize = sizeDoubleHeight;
        tokenStr = singleToken.substring(0, 4) + "-" +
                singleToken.substring(4, 8) + "-" +
                singleToken.substring(8, 12) + "-" +
                singleToken.substring(12, 16) + "-" +
                singleToken.substring(16);

        if (tokenCount > 1) {
            Log.e("format", "many tokens");
            // Several tokens print in normal size.
            currentSize = this.size;
            StringBuilder stringBuilder = new StringBuilder();
            for (String s : token) {
                String tk = s.substring(0, 4) + "-" +
                        s.substring(4, 8) + "-" +
                        s.substring(8, 12) + "-" +
                        s.substring(12, 16) + "-" +
                        s.substring(16) + "\n";
                stringBuilder.append(tk);
            }
            tokenStr = stringBuilder.toString();
        }

        return tokenStr;
    }

    /**
     * Sets the context and a listener on the library instance, calls init and stores the result in
     * mBTPrinter. The discovery and connection callbacks do nothing, and isReader returns false
     * for every device.
     */
    @Override
    public void initPrinter() {
        mBTPrinter = BTPrinter.getInstance().setContext(context).setBluetoothListener(new BluetoothListener() {
            @Override
            public void startedDiscovery() {

            }

            @Override
            public void finishedDiscovery() {

            }

            @Override
            public void startedConnect(BluetoothDevice device) {

            }

            @Override
            public void connected(BluetoothDevice device) {

            }

            @Override
            public void disConnect() {

            }

            @Override
            public boolean isReader(BluetoothDevice device) {
                return false;
            }
        }).init();

        // Of the text coming back from the printer, only BTCommands.BITMAP_OK triggers an action;
        // all other text is just logged.
        mBTPrinter.addListener(new BTListener() {

            @Override
            public void paresDate(String text) {
                Log.i("paresDate", "" + text);
                // 图像打印成功
                if (BTCommands.BITMAP_OK.equals(text)) {
                    // 图像打印完马上走纸，可以使得打印的图片更清晰
                    mBTPrinter.paperOut(25);
                }
            }
        });
    }

    /**
     * Writes the same header, token and footer layout as print, but with fixed text and no Gson
     * parsing, and settles the promise in the same ways. The token line uses sizeDoubleHeight
     * directly and leaves currentSize untouched.
     */
    public void printTest(String cashpowerReceipt, Promise promise) {


        String furtherInfo = "\nAmount Paid .: " + "String.valueOf(receiptObj.getTotal_payment())"
                + "\nFee .: " + "String.valueOf(receiptObj.getFee())"
                + "\nCashpower Amount .: " + "String.valueOf(receiptObj.getAmount())"
                + "\nTotal Units .: " + "String.valueOf(receiptObj.getUnits())";


        if (mBTPrinter.isConnected()) {

            try {
                mBTPrinter.reset();

                try {
                    mBTPrinter.write(lang);

                    mBTPrinter.alignCenter();
                    mBTPrinter.write(sizeDouble);
                    //Header part
                    mBTPrinter.write("Northwind Power");
                    mBTPrinter.lineFeed();
                    mBTPrinter.write("----");
                    mBTPrinter.lineFeed();
                    mBTPrinter.write(size);
                    mBTPrinter.alignLeft();
                    mBTPrinter.write( "receiptObj.getCreated_at().toGMTString()" );
                    mBTPrinter.lineFeed();
                    mBTPrinter.write("RECEIPT NO .: " + "receiptObj.getReceipt()");
                    mBTPrinter.lineFeed();
                    mBTPrinter.write("METER NO .: " + "receiptObj.getMeter_serial()");
                    mBTPrinter.lineFeed();
                    mBTPrinter.write( "receiptObj.getCustomer_name()" );
                    mBTPrinter.lineFeed();
                    mBTPrinter.write( "receiptObj.getMeter_serial()");
                    mBTPrinter.lineFeed();
                    mBTPrinter.alignCenter();
                    //Body part
                    mBTPrinter.write("\nEletricity Credit");
                    mBTPrinter.lineFeed();
                    mBTPrinter.write("-------------------");
                    mBTPrinter.lineFeed();
                    mBTPrinter.write("Token Number");
                    mBTPrinter.lineFeed();
                    mBTPrinter.write("*************************");
                    mBTPrinter.lineFeed();
                    mBTPrinter.write(sizeDoubleHeight);
                    mBTPrinter.write("fvvtttt");
                    mBTPrinter.lineFeed();
                    mBTPrinter.write(size);
                    mBTPrinter.write("*************************");

                    mBTPrinter.lineFeed();
                    mBTPrinter.alignLeft();
                    mBTPrinter.write(furtherInfo);
                    mBTPrinter.lineFeed();
                    //Bottom part
                    mBTPrinter.write("Operator: -\nUse Energy Wisely!");
                    mBTPrinter.alignCenter();
                    mBTPrinter.lineFeed();
                    mBTPrinter.write("\nTX,Phone: +220 00000-00000," + "\n Web: www.vendor.example");
                    mBTPrinter.lineFeed();
                    mBTPrinter.lineFeed();
                    mBTPrinter.write("\n");
                    mBTPrinter.flush();

                    promise.resolve("Print Completed");

                } catch (Exception e) {
                    e.printStackTrace();
                    promise.reject(e);
                }

            } catch (Exception e) {
                e.printStackTrace();
                promise.resolve("no paper");
            }

        } else {
            //Printer not connected
            promise.reject("002", "not paired");
        }


    }

    /**
     * Every printed string is parsed and built before the printer is touched, outside the try
     * blocks. Malformed JSON, a missing created_at or list_tokens, or a short token therefore
     * throws out of this method before any promise call. String.valueOf turns a missing
     * total_payment into the text "null", and a missing contact prints as "-".
     */
    @Override
    public void print(String cashpowerReceipt, Promise promise) {


        Gson gson = new Gson();
        CashpowerReceipt receiptObj = gson.fromJson(cashpowerReceipt, CashpowerReceipt.class);
        String dateTxt = receiptObj.getCreated_at().toGMTString();
        String receiptNo = receiptObj.getReceipt();
        String meterNo = receiptObj.getMeter_serial();
        String customerName = receiptObj.getCustomer_name();
        // Must run before the writes below, because it sets currentSize, which is written just
        // ahead of the token text.
        String tokens = formatToken(receiptObj.getList_tokens());
        String amountPaid = String.valueOf(receiptObj.getTotal_payment());
        String fee = String.valueOf(receiptObj.getFee());
        String amount = String.valueOf(receiptObj.getAmount());
        String totalUnit = String.valueOf(receiptObj.getUnits());
        String staff = receiptObj.getStaff();
        String contact = receiptObj.getContact()!=null?receiptObj.getContact():"-";
        // Four label lines in one string, each preceded by a newline, so one left-aligned write
        // prints all the totals; with fee 5 the second line reads "Fee .: 5".
        String furtherInfo = "\nAmount Paid .: " + amountPaid
                + "\nFee .: " + fee
                + "\nCashpower Amount .: " + amount
                + "\nTotal Units .: " + totalUnit;
        String operator = "Operator: "+staff+"\nUse Energy Wisely!";
        String phone = "\nPhone: "+contact+" - 5550100";

        // Outcomes: "Print Completed" after flush, "no paper" only when reset throws, rejection
        // with the exception when a later step throws, and rejection "002" when not connected.
        if (mBTPrinter.isConnected()) {

            try {
                mBTPrinter.reset();

                try {
                    mBTPrinter.write(lang);   //设置打印语言
                    // Header
                    mBTPrinter.alignCenter(); // 居中
                    mBTPrinter.write(sizeDouble); // 设置大字体
                    mBTPrinter.write("Northwind Pwr");
                    mBTPrinter.lineFeed(); // ->换行
                    mBTPrinter.write("----");
                    mBTPrinter.lineFeed(); // ->换行
                    mBTPrinter.write(size);
                    mBTPrinter.alignLeft();
                    mBTPrinter.write(dateTxt);
                    mBTPrinter.lineFeed(); // ->换行
                    mBTPrinter.write("RECEIPT NO .: " + receiptNo );
                    mBTPrinter.lineFeed(); // ->换行
                    mBTPrinter.write("METER NO .: " + meterNo );
                    mBTPrinter.lineFeed(); // ->换行
                    mBTPrinter.write(customerName);
                    mBTPrinter.lineFeed(); // ->换行
                    mBTPrinter.write(meterNo);
                    mBTPrinter.lineFeed(); // ->换行
                    mBTPrinter.alignCenter(); // 居中

                    // Body
                    mBTPrinter.write("\nEletricity Credit");
                    mBTPrinter.lineFeed(); // ->换行
                    mBTPrinter.write("-------------------");
                    mBTPrinter.lineFeed(); // ->换行
                    mBTPrinter.write("Token Number");
                    mBTPrinter.lineFeed(); // ->换行
                    mBTPrinter.write("*************************");
                    mBTPrinter.lineFeed(); // ->换行
                    // The token text prints in the size formatToken chose, then this.size restores
                    // normal text before the closing asterisk line.
                    mBTPrinter.write(currentSize);
                    mBTPrinter.write(tokens);
                    mBTPrinter.lineFeed(); // ->换行
                    mBTPrinter.write(this.size);
                    mBTPrinter.write("*************************");
                    mBTPrinter.lineFeed(); // ->换行
                    mBTPrinter.alignLeft();
                    mBTPrinter.write(furtherInfo);
                    mBTPrinter.lineFeed(); // ->换行

                    // Bottom
                    mBTPrinter.write(operator);
                    mBTPrinter.alignCenter(); // 居中
                    mBTPrinter.lineFeed(); // ->换行
                    mBTPrinter.write(phone);
                    mBTPrinter.lineFeed(); // ->换行
                    mBTPrinter.lineFeed(); // ->换行
                    mBTPrinter.write("\n");
                    // The promise resolves only after this call, so "Print Completed" means every
                    // write and the flush returned without throwing.
                    mBTPrinter.flush();

                    promise.resolve("Print Completed");

                } catch (Exception e) {
                    e.printStackTrace();
                    promise.reject(e);
                }

            } catch (Exception e) {
                e.printStackTrace();
                promise.resolve("no paper");
            }

        } else {
            //Printer not connected
            promise.reject("002", "not paired");
        }


    }

    /**
     * Same layout and promise outcomes as print, but the JSON is parsed into TransactionReceipt,
     * whose date is already a string and is printed exactly as received. Amount Paid comes from
     * the int field total, so an absent value prints 0. Absent String fields such as amount or
     * units print "null". Parsing again happens outside the try blocks.
     */
    public void printTransaction(String receipt,Promise promise){
        Gson gson = new Gson();
        TransactionReceipt receiptObj = gson.fromJson(receipt, TransactionReceipt.class);
        String dateTxt = receiptObj.getCreated();
        String receiptNo = receiptObj.getReceipt();
        String meterNo = receiptObj.getMeter_serial();
        String customerName = receiptObj.getCustomer();
        String tokens = formatToken(receiptObj.getList_tokens());
        String amountPaid = String.valueOf(receiptObj.getTotal_payment());
        String fee = String.valueOf(receiptObj.getFee());
        String amount = String.valueOf(receiptObj.getAmount());
        String totalUnit = String.valueOf(receiptObj.getUnits());
        String staff = receiptObj.getStaff();
        String contact = receiptObj.getContact()!=null?receiptObj.getContact():"-";
        String furtherInfo = "\nAmount Paid .: " + amountPaid
                + "\nFee .: " + fee
                + "\nCashpower Amount .: " + amount
                + "\nTotal Units .: " + totalUnit;
        String operator = "Operator: "+staff+"\nUse Energy Wisely!";
        String phone = "\nPhone: "+contact+" - 5550100";

        if (mBTPrinter.isConnected()) {

            try {
                mBTPrinter.reset();

                try {
                    mBTPrinter.write(lang);   //设置打印语言
                    // header
                    mBTPrinter.alignCenter(); // 居中
                    mBTPrinter.write(sizeDouble); // 设置大字体
                    mBTPrinter.write("Northwind Pwr");
                    mBTPrinter.lineFeed(); // ->换行
                    mBTPrinter.write("----");
                    mBTPrinter.lineFeed(); // ->换行
                    mBTPrinter.write(size);
                    mBTPrinter.alignLeft();
                    mBTPrinter.write(dateTxt);
                    mBTPrinter.lineFeed(); // ->换行
                    mBTPrinter.write("RECEIPT NO .: " + receiptNo );
                    mBTPrinter.lineFeed(); // ->换行
                    mBTPrinter.write("METER NO .: " + meterNo );
                    mBTPrinter.lineFeed(); // ->换行
                    mBTPrinter.write(customerName);
                    mBTPrinter.lineFeed(); // ->换行
                    mBTPrinter.write(meterNo);
                    mBTPrinter.lineFeed(); // ->换行
                    mBTPrinter.alignCenter(); // 居中
                    // body
                    mBTPrinter.write("\nEletricity Credit");
                    mBTPrinter.lineFeed(); // ->换行
                    mBTPrinter.write("-------------------");
                    mBTPrinter.lineFeed(); // ->换行
                    mBTPrinter.write("Token Number");
                    mBTPrinter.lineFeed(); // ->换行
                    mBTPrinter.write("*************************");
                    mBTPrinter.lineFeed(); // ->换行
                    mBTPrinter.write(currentSize);
                    mBTPrinter.write(tokens);
                    mBTPrinter.lineFeed(); // ->换行
                    mBTPrinter.write(this.size);
                    mBTPrinter.write("*************************");
                    mBTPrinter.lineFeed(); // ->换行
                    mBTPrinter.alignLeft();
                    mBTPrinter.write(furtherInfo);
                    mBTPrinter.lineFeed(); // ->换行
                    // Bottom part
                    mBTPrinter.write(operator);
                    mBTPrinter.alignCenter(); // 居中
                    mBTPrinter.lineFeed(); // ->换行
                    mBTPrinter.write(phone);
                    mBTPrinter.lineFeed(); // ->换行
                    mBTPrinter.lineFeed(); // ->换行
                    mBTPrinter.write("\n");
                    mBTPrinter.flush();

                    promise.resolve("Print Completed");

                } catch (Exception e) {
                    e.printStackTrace();
                    promise.reject(e);
                }

            } catch (Exception e) {
                e.printStackTrace();
                promise.resolve("no paper");
            }

        } else {
            //Printer not connected
            promise.reject("002", "not paired");
        }
    }

    /**
     * Walks the bonded devices in list order and tries to connect to each one whose address starts
     * with a fixed prefix, stopping at the first success. A failed attempt moves on to the next
     * match. Returns false when nothing is bonded, no address matches, or every matching attempt
     * fails.
     */
    public boolean connectPairedDevice(){
        boolean connected = false;
        List<BluetoothDevice> mPairedDevices = mBTPrinter.getBondedDevices();
        for (BluetoothDevice bluetoothDevice : mPairedDevices){
            if(bluetoothDevice.getAddress().startsWith("10:22:33")){
                connected = mBTPrinter.connect(bluetoothDevice);
                if(connected){
                    break;
                }
            }
        }
        return connected;
    }

    /**
     * Delegates to the library. PrinterModule calls it to decide whether to connect and again for
     * its log line.
     */
    public boolean isConnected(){
        if(mBTPrinter.isConnected()){
            return true;
        }else{
            return false;
        }
    }

    private void disconnectDevice(){
        mBTPrinter.disconnect();
    }

    public void closePrinter(){
        mBTPrinter.close();
    }


}
