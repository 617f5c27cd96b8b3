/*
 * Sends hex-string commands as raw bytes over the output stream of a BTPrinter connection. start()
 * and stop() set the running flag, and stop() also closes and drops the stream.
 */
package com.symevan;

import com.symevan.utils.LogUtils;
import com.symevan.utils.StringUtils;

import java.io.IOException;
import java.io.OutputStream;

/**
 * 发送数据
 *
 */
public class SerialWriter {

    private boolean running = false;
    private int buffer = 128;
    private OutputStream out;
    private BTPrinter handler;

    public SerialWriter(BTPrinter handler, OutputStream out) {
        this.running = false;
        this.handler = handler;
        this.out = out;
    }

    public void start() {
        running = true;
    }

    public void stop() {
        running = false;
        try {
            out.close();
        } catch (IOException e) {
        }
        out = null;
    }

    public boolean isRunning() {
        return running;
    }

    /**
     * Converts the whole hex string and writes it in one call; any failure, including a write
     * after stop(), is printed and not passed to the caller.
     */
    public void send(String data) {
        LogUtils.d("SPP send ==>", data);
        try {
            byte[] buffer = StringUtils.convertHexToBytes(data);
            out.write(buffer);
        } catch (Exception e) {
            System.out.println("Write data fail! " + e.getMessage());
        }
    }

}
