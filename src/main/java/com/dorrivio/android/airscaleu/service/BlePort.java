/*
 * Keeps one BluetoothDevice in a public field inside a Serializable wrapper.
 */
package com.dorrivio.android.airscaleu.service;

import android.bluetooth.BluetoothDevice;

import java.io.Serializable;

public class BlePort implements Serializable{

    public BluetoothDevice _device;

    public BlePort(BluetoothDevice device) {
        _device = device;
    }
}
