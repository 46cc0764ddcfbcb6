/*
 * Holds a generic payload in rep, plus a nested status-record type.
 */
package com.dorrivio.android.airscaleu.http;

public class RepResult<T> {
    public T rep;

    public static class Response {
        public int success;
        public int code;
        public long timestamp;
        public String signature;
    }
}
