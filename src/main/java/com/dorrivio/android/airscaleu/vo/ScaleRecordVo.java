/*
 * Mirrors the JSON of a record download: the response's data wraps a list of CloudRecord entries,
 * each holding integer body measures, a time string, and the longitude, latitude and IP recorded
 * with it.
 */
package com.dorrivio.android.airscaleu.vo;

import com.dorrivio.android.airscaleu.http.RepResult;

import java.util.List;

/**
 * Records downloaded by GetRecordSince; body values are whole tenths (655 = 65.5).
 */
public class ScaleRecordVo extends RepResult<ScaleRecordVo.Rep> {

    public static class Rep extends RepResult.Response {
        public Data data;
    }

    public static class Data {
        public List<CloudRecord> records;
    }

    public static class CloudRecord {
        public int weight;
        public int fat;
        public int water;
        public int muscle;
        public int bone;
        public int bmi;
        public int bmr;
        public String time;
        public double lng;
        public double lat;
        public String ip;
    }
}
