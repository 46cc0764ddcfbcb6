/*
 * Keeps one BluetoothDevice in a public field inside a Serializable wrapper. The device itself is
 * only Parcelable, so its address is serialized and the device looked up again when read back.
 */
package com.dorrivio.android.airscaleu.service;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

public class BlePort implements Serializable{

    public transient BluetoothDevice _device;

    public BlePort(BluetoothDevice device) {
        _device = device;
    }

    private void writeObject(ObjectOutputStream out) throws IOException {
        out.writeObject(_device == null ? null : _device.getAddress());
    }

    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        String address = (String) in.readObject();
        _device = address == null ? null : BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address);
    }
}
