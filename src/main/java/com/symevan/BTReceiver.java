/*
 * Drives a scan for a reader device through BTUtils and reports each step to a BluetoothListener.
 * registerReceiver switches the adapter on and subscribes to discovery, found-device and
 * pairing-request broadcasts, so it must come before start() for onReceive to see the scan.
 * unregisterReceiver ends the subscription and returns the adapter to its saved on/off state. When
 * the listener accepts a found device, it is bonded if needed, and startedConnect follows either
 * at once or, in PIN mode, after the pairing request is answered with the PIN. bondDevice runs the
 * same bond-then-connect path for a device obtained elsewhere.
 */
package com.symevan;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;

import com.symevan.utils.LogUtils;

public class BTReceiver extends BroadcastReceiver {

    private static final String TAG = "BTReceiver";

    private Context context;
    private String pwd;
    /**
     * When true, a new bond waits for ACTION_PAIRING_REQUEST and answers it with pwd; when false,
     * startedConnect follows a successful createBond at once.
     */
    private boolean pinFlag;
    private BluetoothListener mListener;
    /**
     * Keeps registration single: registerReceiver registers and saves the adapter state only while
     * it is false, and unregisterReceiver acts only while it is true.
     */
    private boolean isRegister = false;

    public BTReceiver(Context context, BluetoothListener listener){
        this.context = context;
        pwd = null;
        pinFlag = false;
        mListener = listener;
    }

    public BTReceiver(Context context, String pin, BluetoothListener listener){
        this.context = context;
        pwd = pin;
        pinFlag = true;
        mListener = listener;
    }

    public void addBluetoothListener(BluetoothListener listener){
        mListener = listener;
    }

    public void registerReceiver(){
        // The adapter state is saved before the first register switches it on, so
        // unregisterReceiver can switch it back off if it was off.
        if(!isRegister){
            BTUtils.backupEnabled();
        }
        // Runs on every call, even when already registered; enable() does nothing when the adapter
        // is absent or already on.
        BTUtils.enable();
        IntentFilter filter = new IntentFilter();
        filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_STARTED);
        filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
        filter.addAction(BluetoothDevice.ACTION_FOUND);
        filter.addAction(BluetoothDevice.ACTION_PAIRING_REQUEST);
        filter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED);
        if(!isRegister){
            context.registerReceiver(this, filter);
            isRegister = true;
        }

    }

    public void unregisterReceiver(){
        try{
            if (isRegister) {
                // Cleared before the system call, so if unregisterReceiver throws, a later call
                // does not try again and the adapter state is not restored.
                isRegister = false;
                context.unregisterReceiver(this);
                BTUtils.restoreEnabled();
            }
        }catch (Exception e){
            Log.e(TAG, e.getMessage(), e);
        }
    }

    public void setNeedsPin(boolean flag){
        this.pinFlag = flag;
    }

    public boolean isNeedsPin(){
        return pinFlag;
    }

    public void start() {
        BTUtils.startDiscovery();
    }

    public void stopDiscovery(){
        BTUtils.cancelDiscovery();
    }

    public void bondDevice(BluetoothDevice device){
        // Any other bond state, such as bonding in progress, falls through with no callback.
        if(device.getBondState() == BluetoothDevice.BOND_NONE){
            boolean flag = BTUtils.createBond(device);
            if (!flag) {
                LogUtils.d(TAG, "CreateBond failed!");
                return;
            }else{
                LogUtils.d(TAG, "CreateBond: " + device.getName() + " " + flag);
                // In PIN mode the callback comes later, from the pairing-request branch of
                // onReceive.
                if (!pinFlag) {
                    if (mListener != null) mListener.startedConnect(device);
                }
            }
        }else if(device.getBondState() == BluetoothDevice.BOND_BONDED){
            if (mListener != null) mListener.startedConnect(device);
        }
    }

    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        LogUtils.d(TAG, "onReceive action:  " + action);

        if (BluetoothDevice.ACTION_FOUND.equalsIgnoreCase(action)) {
            BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
            LogUtils.d(TAG, "Bluetooth device: " + device.getName() + " state: " + device.getBondState());
            // isReader picks which found devices are bonded; others are ignored, and discovery
            // goes on for them.
            if (mListener != null && mListener.isReader(device)) {
                if(device.getBondState() == BluetoothDevice.BOND_NONE){
                    boolean flag = BTUtils.createBond(device);
                    if (!flag) {
                        LogUtils.d(TAG, "CreateBond failed!");
                        return;
                    }else{
                        LogUtils.d(TAG, "CreateBond: " + device.getName() + " " + flag);
                        if (!pinFlag) {
                            // Discovery is cancelled before the listener is told to connect to
                            // this device.
                            BTUtils.cancelDiscovery();
                            mListener.startedConnect(device);
                        }
                    }
                }else if(device.getBondState() == BluetoothDevice.BOND_BONDED){
                    BTUtils.cancelDiscovery();
                    mListener.startedConnect(device);
                }
            }
        } else if (BluetoothDevice.ACTION_PAIRING_REQUEST.equalsIgnoreCase(action)) {
            BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
            // pwd becomes bytes inside setPin; when pwd is null that throws there, setPin returns
            // false, and this branch only logs and returns.
            boolean flag = BTUtils.setPin(device, pwd);
            if (!flag) {
                LogUtils.d(TAG, "Bond failed!");
                return;
            }
            LogUtils.d(TAG, "Bonded: " + device.getName());
            BTUtils.cancelDiscovery();
            if (mListener != null)
                mListener.startedConnect(device);
        } else if (BluetoothAdapter.ACTION_DISCOVERY_STARTED.equalsIgnoreCase(action)) {
            LogUtils.d(TAG, "Started Discovery");
            if (mListener != null)
                mListener.startedDiscovery();
        } else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equalsIgnoreCase(action)) {
            Log.d(TAG, "Finished Discovery");
            if (mListener != null)
                mListener.finishedDiscovery();
        }

    }
}
