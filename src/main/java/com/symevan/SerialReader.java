/*
 * Reads bytes from an input stream on its own thread and stores each one as a two-digit hex string
 * until a reply is complete, then hands it to BTPrinter.onParseData. Two reply shapes are
 * recognised: a nine-byte frame starting 62 and ending 6b, passed whole after hex-to-ASCII
 * conversion, and a length-prefixed frame whose payload is passed as hex. start() launches the
 * thread, and stop() closes the stream, which ends the blocking read.
 */
package com.symevan;

import android.util.Log;

import com.symevan.utils.LogUtils;
import com.symevan.utils.StringUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

/**
 * 读数据线程
 *
 */
public class SerialReader implements Runnable {

    private volatile boolean running = false;
    private BTPrinter handler;
    private InputStream in;
    /**
     * Scratch builder for joined hex text, emptied after each use.
     */
    private StringBuffer data;
    /**
     * Pending received bytes as lowercase two-character hex strings; synchronized because stop()
     * clears it from another thread.
     */
    private List<String> dataList;

    public SerialReader(BTPrinter handler, InputStream in) {
        this.running = false;
        this.data = new StringBuffer();
        this.dataList = Collections.synchronizedList(new LinkedList<String>());
        this.handler = handler;
        this.in = in;
    }

    public void start() {
        running = true;
        new Thread(this).start();
    }

    public void stop() {
        running = false;
        try {
            in.close();
        } catch (IOException e) {
        }
        in = null;
        data.setLength(0);
        dataList.clear();
        dataList = null;
    }

    public boolean isRunning() {
        return running;
    }

    public void run() {
        // The thread keeps its own references, so stop() nulling the fields from another thread
        // cannot break it; the stream that stop() closes ends the loop.
        InputStream in = this.in;
        List<String> dataList = this.dataList;

        byte[] buffer = new byte[8];
        int len;
        int tagLen;

        while (running) {
            try {
                while ((len = in.read(buffer)) > 0) {
                    for (int i = 0; i < len; i++) {
                        // toHexString widens the signed byte: 0x05 gives "5", padded to "05"; 0x4a
                        // stays "4a"; 0x80 gives "ffffff80", cut to "80".
                        String hex = Integer.toHexString(buffer[i]);
                        if(hex.length() == 1){
                            dataList.add("0"+hex);
                        }else if(hex.length() == 2){
                            dataList.add(hex);
                        }else{
                            dataList.add(hex.substring(hex.length() - 2,
                                    hex.length()));
                        }

                        // Checked after every byte, so a nine-byte frame is taken as soon as its
                        // last byte arrives, and the pending list is then emptied.
                        if(dataList != null
                                && dataList.get(0).equals("62")
                                && dataList.size() == 9
                                && dataList.get(dataList.size() - 1)
                                .equalsIgnoreCase("6b")){
                            for (int j = 0; j < dataList.size(); j++) {
                                data.append(dataList.get(j));
                            }
                            try{
                                LogUtils.d("SPP read <==", data.toString());
                                handler.onParseData(StringUtils.covertHexToASCII(data.toString()));
                            }catch (Exception e){}
                            dataList.clear();
                            data.setLength(0);
                        }
                    }

                    // Runs once per read, after the whole chunk is stored. Bytes 1 and 2 give the
                    // payload length high byte first; the payload starts at byte 3 and one more
                    // byte follows it. Example: 10 00 02 aa bb cc gives tagLen 2, needs 6 entries,
                    // and passes "aabb".
                    if (dataList.size() < 5)
                        continue;
                    tagLen = Integer.parseInt(dataList.get(1), 16) * 256
                            + Integer.parseInt(dataList.get(2), 16);
                    if(dataList.size() < 4 + tagLen)
                        continue;
                    for (int j = 0; j < dataList.size(); j++) {
                        data.append(dataList.get(j));
                    }
                    LogUtils.d("SPP read <==", data.toString());
                    data.setLength(0);

                    // 命令加数据段
                    for (int j = 0; j < tagLen; j++) {
                        data.append(dataList.get(j + 3));
                    }
                    // Only this frame is removed, before the reply is handed on; bytes of the
                    // next reply in the same read stay.
                    dataList.subList(0, 4 + tagLen).clear();
                    handler.onParseData(data.toString());
                    data.setLength(0);
                }
            } catch (IOException e) {
                // A read failure ends the thread. Unless stop() closed the stream, it first
                // disconnects the handler and marks it not connected.
                Log.e("Spp reader fail", e.getMessage());
                if (running) {
                    if (handler.isConnected()) {
                        handler.disconnect();
                    }
                    handler.setConnected(false);
                }
                running = false;
            }
            try {
                Thread.sleep(20);
            } catch (Exception e) {
            }
        }

    }

}
