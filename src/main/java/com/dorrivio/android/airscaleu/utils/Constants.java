/*
 * Holds a shared ParcelUuid, parsed once from its fixed string when the class loads.
 */
package com.dorrivio.android.airscaleu.utils;

import android.os.ParcelUuid;

public class Constants {
    /**
     * 秤蓝牙广播服务基础UUID
     */
    public static final ParcelUuid Service_UUID = ParcelUuid.fromString("0000b81d-0000-1000-8000-00805f9b34fb");
}
