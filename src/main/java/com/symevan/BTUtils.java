/*
 * Static helpers over the default BluetoothAdapter and individual BluetoothDevice objects. Most
 * adapter calls check for a missing adapter and return false instead of throwing, but pair(String,
 * String) and getBondedDevices use the adapter without that check. backupEnabled and
 * restoreEnabled share the static enabled flag, so a backup must come before the restore it is
 * meant for. Bonding, PIN entry and their cancellation call BluetoothDevice methods looked up by
 * name through reflection; each returns false on any lookup or invocation exception. pair chains
 * setPin and createBond.
 */
package com.symevan;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.util.Log;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * 蓝牙工具
 *
 */
public final class BTUtils {

    private static final String TAG = "BTUtils";
    /**
     * Adapter on/off state saved by backupEnabled, with a missing adapter saved as off. Every
     * caller shares this one value, so a second backup overwrites the first.
     */
    private static boolean enabled;

    /**
     * 备份蓝牙开启设置
     */
    public static void backupEnabled(){
        BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (mBluetoothAdapter != null) {
            enabled = mBluetoothAdapter.isEnabled();
        } else {
            enabled = false;
        }
    }

    /**
     * 恢复蓝牙开启
     */
    public static void restoreEnabled(){
        BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (mBluetoothAdapter != null) {
            // Moves the adapter back in whichever direction is needed: saved off but now on calls
            // disable(), saved on but now off calls enable(), and a match calls nothing.
            if(enabled && !mBluetoothAdapter.isEnabled()){
                mBluetoothAdapter.enable();
            }else if(!enabled && mBluetoothAdapter.isEnabled()){
                mBluetoothAdapter.disable();
            }
        }
    }

    /**
     * 开启蓝牙
     */
    public static boolean enable(){

        BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        // Returns false both when no adapter exists and when it is already on, so false does not
        // mean the adapter is off.
        if (mBluetoothAdapter != null && !mBluetoothAdapter.isEnabled()) {
            return mBluetoothAdapter.enable();
        }
        return false;
    }

    /**
     * 关闭蓝牙
     */
    public static boolean disable(){
        BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (mBluetoothAdapter != null && mBluetoothAdapter.isEnabled()) {
            return mBluetoothAdapter.disable();
        }
        return false;
    }

    /**
     * 检测蓝牙是否已经开启
     */
    public static boolean isEnable(){
        BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (mBluetoothAdapter == null) return false;
        return mBluetoothAdapter.isEnabled();
    }

    /**
     * 开始扫面搜索蓝牙设备
     */
    public static boolean startDiscovery(){
        BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (mBluetoothAdapter != null) {
            return mBluetoothAdapter.startDiscovery();
        }
        return false;
    }

    /**
     * 停止搜索蓝牙设备
     */
    public static boolean cancelDiscovery() {
        BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (mBluetoothAdapter != null) {
            return mBluetoothAdapter.cancelDiscovery();
        }
        return false;
    }

    /**
     * 检测蓝牙是否正在搜索
     */
    public static boolean isDiscovering(){
        BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (mBluetoothAdapter != null) {
            return mBluetoothAdapter.isDiscovering();
        }
        return false;
    }

    /**
     * 配对
     * @param mac   蓝牙地址
     * @param pwd   密码
     */
    public static BluetoothDevice pair(final String mac, final String pwd){
        // The address is validated before getRemoteDevice is given it; an invalid one returns
        // null.
        if (!BluetoothAdapter.checkBluetoothAddress(mac)) {
            Log.d(TAG, "Bluetooth address is invalid!");
            return null;
        }
        BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        BluetoothDevice bd = mBluetoothAdapter.getRemoteDevice(mac);
        // The device is returned only when the device overload reports success, otherwise null.
        if (BTUtils.pair(bd, pwd)) {
            return bd;
        }
        return null;
    }

    /**
     * 配对
     * @param device   蓝牙设备
     * @param pwd   密码
     */
    public static boolean pair(final BluetoothDevice device, final String pwd){
        // Only an unbonded device is paired; a device already bonded or bonding returns true with
        // no call.
        if (device.getBondState() == BluetoothDevice.BOND_NONE) {
            try {
                Log.d(TAG, "Try to bond");
                // setPin runs first and short-circuits: if it returns false, createBond is never
                // called and the result is false.
                if(!BTUtils.setPin(device, pwd) ||
                        !BTUtils.createBond(device)){
                    return false;
                }
            } catch (Exception e) {
                Log.e(TAG, "Pair failed!",e);
                return false;
            }
        }
        return true;
    }

    /**
     * 创建绑定
     * @param bd    蓝牙设备
     */
    public static boolean createBond(final BluetoothDevice bd){
        Method createBondMethod;
        boolean flag = false;
        try {
            // Looked up by name with no parameters; the returned Boolean is unboxed, and any
            // failure, including a missing method, gives false.
            createBondMethod = BluetoothDevice.class.getMethod("createBond");
            flag = (boolean)createBondMethod.invoke(bd);
        } catch (Exception e) {
            Log.e(TAG, "CreateBond failed!", e);
            return false;
        }
        return flag;
    }

    /**
     * 解除绑定
     */
    public static boolean removeBond(final BluetoothDevice bd){
        Method removeBondMethod;
        boolean flag = false;
        try {
            // Same reflective lookup-and-invoke as createBond; any lookup or invocation exception
            // gives false.
            removeBondMethod = BluetoothDevice.class.getMethod("removeBond");
            flag = (boolean)removeBondMethod.invoke(bd);
        } catch (Exception e) {
            Log.e(TAG, "RemoveBond failed!", e);
            return false;
        }
        return flag;
    }

    /**
     * 设置配对密码
     */
    public static boolean setPin(final BluetoothDevice bd, final String pin){

        Method setPinMethod;
        boolean flag = false;
        try {
            // Looks up setPin(byte[]); the pin is encoded with the platform default charset, and a
            // null pin throws inside the try, which gives false.
            setPinMethod = BluetoothDevice.class.getMethod("setPin", new Class[] {byte[].class });
            flag = (boolean) setPinMethod.invoke(bd, new Object[] { pin.getBytes() });
        } catch (Exception e) {
            Log.e(TAG, "SetPin failed!", e);
            return false;
        }

        return flag;
    }

    /**
     * cancelPairingUserInput
     */
    public static boolean cancelPairingUserInput(final BluetoothDevice bd){

        Method cancelPairingUserInputMethod;
        boolean flag = false;
        try {
            // No-argument method found by name; any exception gives false.
            cancelPairingUserInputMethod = BluetoothDevice.class.getMethod("cancelPairingUserInput");
            flag = (boolean) cancelPairingUserInputMethod.invoke(bd);
        } catch (Exception e) {
            Log.e(TAG, "CancelPairingUserInput failed!", e);
            return false;
        }

        return flag;
    }

    /**
     * cancelBondProcess
     */
    public static boolean cancelBondProcess(final BluetoothDevice bd){

        Method cancelBondProcessMethod;
        boolean flag = false;
        try {
            // No-argument method found by name; any exception gives false.
            cancelBondProcessMethod = BluetoothDevice.class.getMethod("cancelBondProcess");
            flag = (boolean) cancelBondProcessMethod.invoke(bd);
        } catch (Exception e) {
            Log.e(TAG, "CancelBondProcess failed!", e);
            return false;
        }

        return flag;
    }

    /**
     * 获取已经配对了的蓝牙设备
     */
    public static List<BluetoothDevice> getBondedDevices() {
        // The adapter's set is copied into a new ArrayList, so the caller may change the list; its
        // order is the set's iteration order.
        Set<BluetoothDevice> lstDevice = BluetoothAdapter.getDefaultAdapter().getBondedDevices();
        return new ArrayList<>(lstDevice);
    }
}
