/*
 * Callbacks from BTReceiver: isReader filters found devices, startedConnect hands over a device to
 * connect, and discovery events mark the scan.
 */
package com.symevan;

import android.bluetooth.BluetoothDevice;

/**
 * 蓝牙监听事件
 *
 */
public interface BluetoothListener {

    public boolean isReader(BluetoothDevice bd);

    public void connected(BluetoothDevice bd);

    public void disConnect();

    public void startedConnect(final BluetoothDevice bd);

    public void startedDiscovery();

    public void finishedDiscovery();
}
