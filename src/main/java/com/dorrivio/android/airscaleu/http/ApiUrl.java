/*
 * Holds the API base address, taken from a system property when set, and an activity-page address.
 */
package com.dorrivio.android.airscaleu.http;

public class ApiUrl {

    public static final String BASE_URL = System.getProperty("airscale.api.url", "https://api.scalevendor.example");

    public static final String ACTIVITY_URL = "http://www.scalevendor.example/app/activity";//活动页面

}
