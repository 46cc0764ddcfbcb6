/*
 * Converts raw scale packets to ScaleData and converts between bytes and hex text. Both decoders
 * read byte 2 as a type bit plus a 7-bit state, and bytes 3 and 4 as a low-then-high weight in
 * tenths. buffer2Data, used for connected-data broadcasts, also reads a resistance from bytes 5
 * and 6. buffer2ScaleData, used for scan results, fills type and resistance with fixed values. The
 * byte helpers at the end mask to 0..255, so negative Java bytes decode as unsigned.
 */
package com.dorrivio.android.airscaleu.service;

import android.util.Log;

import com.dorrivio.android.airscaleu.bean.ScaleData;

public class DataDecodeUtil {
    public final static char[] hexArray = "0123456789ABCDEF".toCharArray();

    /**
     * Each byte becomes two uppercase digits, high nibble first, so 0x0F, 0xF0 gives "0FF0"; an
     * empty array gives an empty string.
     */
    public static String bytesToHex(byte[] bytes) {
        char[] hexChars = new char[bytes.length * 2];
        for (int j = 0; j < bytes.length; j++) {
            int v = bytes[j] & 0xFF;
            hexChars[j * 2] = hexArray[v >>> 4];
            hexChars[j * 2 + 1] = hexArray[v & 0x0F];
        }
        return new String(hexChars);
    }

    /**
     * hex字符串转byte数组
     *
     * @param hexString 16进制字符串
     * @return byte数组
     */
    public static byte[] hexStringToByteArray(String hexString) {
        // The length must be even: with an odd length, charAt(i + 1) throws on the last pair.
        int len = hexString.length();
        byte[] bytes = new byte[len / 2];
        for (int i = 0; i < len; i += 2) {
            // 两位一组，表示一个字节,把这样表示的16进制字符串，还原成一个字节
            bytes[i / 2] = (byte) ((Character.digit(hexString.charAt(i), 16) << 4)
                    + Character.digit(hexString.charAt(i + 1), 16));
        }
        return bytes;
    }

    /**
     * 将接收到的数据转成ScaleData对象, 此方法用在
     *
     * @link com.dorrivio.android.airscaleu.service.YHBluetoothUtil 中
     *
     * @param data 接收到的蓝牙设备返回数据
     * @return ScaleData对象
     */
    public static ScaleData buffer2Data(byte[] data) {

        if (data.length < 8) {
            return null;
        }
        StringBuilder stringBuilder = new StringBuilder();
        for(byte b : data){
            stringBuilder.append(byte2HexString(b));
        }
        Log.e("buffer2Data", stringBuilder.toString());
        // The binary text of byte 2 is padded to eight characters so substring(0, 1) is always the
        // top bit; 0x84 gives "10000100", so type 1 and state 4.
        String binString = Integer.toBinaryString(byte2Int(data[2]));

        int lenth = binString.length();
        for (int i = 0; i < 8 - lenth; i++) {
            binString = "0" + binString;
        }

        int type = Integer.valueOf(binString.substring(0, 1), 2);
        int state = Integer.valueOf(binString.substring(1, 8), 2);

        // Weight is the low byte plus the high byte times 256, built through hex text, then
        // divided by 10: 0x2C, 0x02 gives 44 + 512 = 556, so 55.6.
        float weight = (Integer.valueOf(byte2HexString(data[3]), 16) + Integer
                .valueOf(byte2HexString(data[4]) + "00", 16)) / 10f;
        // Resistance uses the same low-plus-high layout from bytes 5 and 6, with no scaling.
        int resistance = Integer.valueOf(byte2HexString(data[5]), 16) + Integer.valueOf(byte2HexString(data[6]) + "00", 16);

        if(type == 1 && resistance < 200 || resistance > 1000) resistance = -1;

        return new ScaleData(type, state, weight, resistance);
    }

    /**
     * 将扫描到的数据转成ScaleData对象
     * @param data 扫描到的广播数据
     * @return ScaleData对象
     */
    public static ScaleData buffer2ScaleData(byte[] data){
        if (data.length < 8) {
            return null;
        }

        String binString = Integer.toBinaryString(byte2Int(data[2]));

        int lenth = binString.length();
        for (int i = 0; i < 8 - lenth; i++) {
            binString = "0" + binString;
        }

        int type = Integer.valueOf(binString.substring(0, 1), 2);
        int state = Integer.valueOf(binString.substring(1, 8), 2);

        float weight = (Integer.valueOf(byte2HexString(data[3]), 16) + Integer
                .valueOf(byte2HexString(data[4]) + "00", 16)) / 10f;

        // Type is always 0 and resistance always 500 here, so this path never yields a -1
        // resistance.
        return new ScaleData(0, state, weight, 500);
    }

    /**
     * Output is lowercase and zero-padded to two digits, unlike bytesToHex.
     */
    public static String byte2HexString(byte data) {
        String hex = Integer.toHexString(byte2Int(data));
        if (hex.length() < 2) {
            hex = "0" + hex;
        }
        return hex;
    }

    public static int byte2Int(byte data) {
        return data & 0xff;
    }
}
