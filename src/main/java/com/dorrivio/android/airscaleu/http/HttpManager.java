/*
 * Builds one request per server action and passes it to HttpClient. Every method fills a fresh map
 * with the same product tag plus an "object" and "action" pair naming the operation and, when data
 * is non-null, a "data" entry holding the caller's map as a Gson JsonObject, so it is serialized
 * as a nested object inside "req" rather than as a string. Most methods post to ApiUrl.BASE_URL
 * through post(null, ...); the ones that differ are noted where they do. Results and errors reach
 * the caller only through the given callback, after the call has already returned.
 */
package com.dorrivio.android.airscaleu.http;

import com.dorrivio.android.airscaleu.utils.Tools;

import java.io.File;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class HttpManager {

    public static void getActivateCode(Map<String, String> data, HttpCallback callback) {
        // LinkedHashMap keeps insertion order, so the JSON keys come out as product, object,
        // action, data, then the entries HttpClient adds.
        Map<String, Object> map = new LinkedHashMap<>();
        map.put("product", "AirScale");
        map.put("object", "System");
        map.put("action", "GetActivationCode");
        if (data != null) {
            // A null data omits the "data" key entirely; an empty map instead sends "data":{}.
            map.put("data", Tools.gson.toJsonTree(data).getAsJsonObject());
        }
        // Only method here that posts to a subpath of BASE_URL rather than BASE_URL itself.
        HttpClient.getInstance().post("/airscale", map, callback);
    }

    public static void getAvatarImageUrl(Map<String, String> data, HttpCallback callback) {
        // Also a LinkedHashMap, so its key order is fixed like getActivateCode's, unlike the
        // HashMap-based methods below.
        Map<String, Object> map = new LinkedHashMap<>();
        map.put("product", "AirScale");
        map.put("object", "User");
        map.put("action", "GetAvatar");
        if (data != null) {
            map.put("data", Tools.gson.toJsonTree(data).getAsJsonObject());
        }
        HttpClient.getInstance().post(null, map, callback);
    }

    public static void getAgreement(Map<String, String> data, HttpCallback callback) {
        Map<String, Object> map = new LinkedHashMap<>();
        map.put("product", "AirScale");
        map.put("object", "User");
        map.put("action", "GetAgreement");
        if (data != null) {
            map.put("data", Tools.gson.toJsonTree(data).getAsJsonObject());
        }
        HttpClient.getInstance().post(null, map, callback);
    }

    public static void loginWithEmailAndPassword(Map<String, String> data, HttpCallback callback) {
        // With a HashMap the key order inside "req" follows hash iteration, not the order of the
        // put calls.
        Map<String, Object> map = new HashMap<>();
        map.put("product", "AirScale");
        map.put("object", "User");
        map.put("action", "Login");
        if (data != null) {
            map.put("data", Tools.gson.toJsonTree(data).getAsJsonObject());
        }
        // postDirect with the full BASE_URL reaches the same address as post(null, ...), through
        // the path that takes an absolute url.
        HttpClient.getInstance().postDirect(ApiUrl.BASE_URL, map, callback);
    }

    /**
     * Nothing is added to data here, so every field the action needs must already be in the
     * caller's map.
     */
    public static void forgetPas(Map<String, String> data, HttpCallback callback) {
        Map<String, Object> map = new HashMap<>();
        map.put("product", "AirScale");
        map.put("object", "User");
        map.put("action", "ResetPassword");
        if (data != null) {
            map.put("data", Tools.gson.toJsonTree(data).getAsJsonObject());
        }
        HttpClient.getInstance().post(null, map, callback);
    }

    /**
     * Unlike the e-mail login, registration goes through post(null, ...), though both end at
     * BASE_URL.
     */
    public static void registerEmailAndPassword(Map<String, String> data, HttpCallback callback) {
        Map<String, Object> map = new HashMap<>();
        map.put("product", "AirScale");
        map.put("object", "User");
        map.put("action", "Register");
        if (data != null) {
            map.put("data", Tools.gson.toJsonTree(data).getAsJsonObject());
        }
        HttpClient.getInstance().post(null, map, callback);
    }

    /**
     * Returns as soon as the request is queued; its outcome arrives later on callback only.
     */
    public static void setLoginLog(Map<String, String> data, HttpCallback callback) {
        Map<String, Object> map = new HashMap<>();
        map.put("product", "AirScale");
        map.put("object", "User");
        map.put("action", "SetLoginLog");
        if (data != null) {
            map.put("data", Tools.gson.toJsonTree(data).getAsJsonObject());
        }
        HttpClient.getInstance().post(null, map, callback);
    }

    /**
     * The parsed reply type is chosen by the callback's type argument, not by this method.
     */
    public static void getUserInfo(Map<String, String> data, HttpCallback callback) {
        Map<String, Object> map = new HashMap<>();
        map.put("product", "AirScale");
        map.put("object", "User");
        map.put("action", "GetInfo");
        if (data != null) {
            map.put("data", Tools.gson.toJsonTree(data).getAsJsonObject());
        }
        HttpClient.getInstance().post(null, map, callback);
    }

    /**
     * A failed or non-2xx reply reaches callback.onFail, or only a no-network alert when the
     * callback holds an Activity context.
     */
    public static void checkToken(Map<String, String> data, HttpCallback callback) {
        Map<String, Object> map = new HashMap<>();
        map.put("product", "AirScale");
        map.put("object", "User");
        map.put("action", "CheckToken");
        if (data != null) {
            map.put("data", Tools.gson.toJsonTree(data).getAsJsonObject());
        }
        HttpClient.getInstance().post(null, map, callback);
    }

    /**
     * data is Map<String, String>, so every value is sent as a JSON string; numeric criteria must
     * be passed as text.
     */
    public static void getScaleRecords(Map<String, String> data, HttpCallback callback) {
        Map<String, Object> map = new HashMap<>();
        map.put("product", "AirScale");
        map.put("object", "Record");
        map.put("action", "GetRecordSince");
        if (data != null) {
            map.put("data", Tools.gson.toJsonTree(data).getAsJsonObject());
        }
        HttpClient.getInstance().post(null, map, callback);
    }

    /**
     * Takes Map<String, Object>, so values keep their JSON types: a Double 61.5 is sent as 61.5,
     * not "61.5".
     */
    public static void setScaleRecord(Map<String, Object> recordBean, HttpCallback callback) {
        Map<String, Object> map = new HashMap<>();
        map.put("product", "AirScale");
        map.put("object", "Record");
        map.put("action", "SetRecord");
        if (recordBean != null) {
            map.put("data", Tools.gson.toJsonTree(recordBean).getAsJsonObject());
        }
        HttpClient.getInstance().post(null, map, callback);
    }

    /**
     * records is sent whole as the "data" object, so however it groups the records is exactly what
     * the server receives.
     */
    public static void setScaleRecords(Map<String, Object> records, HttpCallback callback) {
        Map<String, Object> map = new HashMap<>();
        map.put("product", "AirScale");
        map.put("object", "Record");
        map.put("action", "SetRecords");
        if (records != null) {
            map.put("data", Tools.gson.toJsonTree(records).getAsJsonObject());
        }
        HttpClient.getInstance().post(null, map, callback);
    }

    /**
     * The index-tag and bone-index-tag requests differ only in their action value.
     */
    public static void getUserIndexTag(Map<String, String> data, HttpCallback callback) {
        Map<String, Object> map = new HashMap<>();
        map.put("product", "AirScale");
        map.put("object", "User");
        map.put("action", "GetUserIndexTag");
        if (data != null) {
            map.put("data", Tools.gson.toJsonTree(data).getAsJsonObject());
        }
        HttpClient.getInstance().post(null, map, callback);
    }

    public static void getUserIndexBoneTag(Map<String, String> data, HttpCallback callback) {
        Map<String, Object> map = new HashMap<>();
        map.put("product", "AirScale");
        map.put("object", "User");
        map.put("action", "GetUserIndexBoneTag");
        if (data != null) {
            map.put("data", Tools.gson.toJsonTree(data).getAsJsonObject());
        }
        HttpClient.getInstance().post(null, map, callback);
    }


    /**
     * Like most calls here, this uses post(null, ...) rather than postDirect.
     */
    public static void changePassword(Map<String, String> data, HttpCallback callback) {
        Map<String, Object> map = new HashMap<>();
        map.put("product", "AirScale");
        map.put("object", "User");
        map.put("action", "ChangePassword");
        if (data != null) {
            map.put("data", Tools.gson.toJsonTree(data).getAsJsonObject());
        }
        HttpClient.getInstance().post(null, map, callback);
    }

    public static void getUserAnalyzeInfo(Map<String, String> data, HttpCallback callback) {
        Map<String, Object> map = new HashMap<>();
        map.put("product", "AirScale");
        map.put("object", "User");
        map.put("action", "GetUserAnalyzeInfo");
        if (data != null) {
            map.put("data", Tools.gson.toJsonTree(data).getAsJsonObject());
        }
        HttpClient.getInstance().post(null, map, callback);
    }

    /**
     * Only upload here: postFile adds file as a "file" part beside "req", so file must exist and
     * stay readable until OkHttp sends the request on its own thread.
     */
    public static void setAvatarImage(Map<String, String> data, File file, HttpCallback callback) {
        Map<String, Object> map = new HashMap<>();
        map.put("product", "AirScale");
        map.put("object", "User");
        map.put("action", "SetAvatar");
        if (data != null) {
            map.put("data", Tools.gson.toJsonTree(data).getAsJsonObject());
        }
        HttpClient.getInstance().postFile(null, map, file, callback);
    }

    public static void setUserInfo(Map<String, String> data, HttpCallback callback) {
        Map<String, Object> map = new HashMap<>();
        map.put("product", "AirScale");
        map.put("object", "User");
        map.put("action", "SetInfo");
        if (data != null) {
            map.put("data", Tools.gson.toJsonTree(data).getAsJsonObject());
        }
        HttpClient.getInstance().post(null, map, callback);
    }

    public static void getPointRules(Map<String, String> data, HttpCallback callback) {
        Map<String, Object> map = new HashMap<>();
        map.put("product", "AirScale");
        map.put("object", "User");
        map.put("action", "GetPointRules");
        if (data != null) {
            map.put("data", Tools.gson.toJsonTree(data).getAsJsonObject());
        }
        HttpClient.getInstance().post(null, map, callback);
    }

    /**
     * The three friend queries differ only in action; any filter criteria for GetFilterFriends
     * must come in data.
     */
    public static void getWorldFriends(Map<String, String> data, HttpCallback callback) {
        Map<String, Object> map = new HashMap<>();
        map.put("product", "AirScale");
        map.put("object", "User");
        map.put("action", "GetWorldFriends");
        if (data != null) {
            map.put("data", Tools.gson.toJsonTree(data).getAsJsonObject());
        }
        HttpClient.getInstance().post(null, map, callback);
    }

    public static void getAllFriends(Map<String, String> data, HttpCallback callback) {
        Map<String, Object> map = new HashMap<>();
        map.put("product", "AirScale");
        map.put("object", "User");
        map.put("action", "GetAllFriends");
        if (data != null) {
            map.put("data", Tools.gson.toJsonTree(data).getAsJsonObject());
        }
        HttpClient.getInstance().post(null, map, callback);
    }

    public static void getFilterFriends(Map<String, String> data, HttpCallback callback) {
        Map<String, Object> map = new HashMap<>();
        map.put("product", "AirScale");
        map.put("object", "User");
        map.put("action", "GetFilterFriends");
        if (data != null) {
            map.put("data", Tools.gson.toJsonTree(data).getAsJsonObject());
        }
        HttpClient.getInstance().post(null, map, callback);
    }

    /**
     * Second postDirect caller; it shares the Login action with the e-mail login and differs only
     * in object, which is what separates the two requests.
     */
    public static void loginWithWeChat(Map<String, String> data, HttpCallback callback) {
        Map<String, Object> map = new HashMap<>();
        map.put("product", "AirScale");
        map.put("object", "WeChat");
        map.put("action", "Login");
        if (data != null) {
            map.put("data", Tools.gson.toJsonTree(data).getAsJsonObject());
        }
        HttpClient.getInstance().postDirect(ApiUrl.BASE_URL, map, callback);
    }

}
