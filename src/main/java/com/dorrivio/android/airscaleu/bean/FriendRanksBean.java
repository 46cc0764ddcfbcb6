package com.dorrivio.android.airscaleu.bean;

import com.dorrivio.android.airscaleu.http.RepResult;

import java.util.List;

/**
 * Response model for a ranking list: Rep.data.content holds one RankBean per entry, with user id,
 * name, email, a url, a numeric rank, and points sent as a string.
 */
public class FriendRanksBean extends RepResult<FriendRanksBean.Rep> {
    public static class Rep extends RepResult.Response {
        public DataBean data;
    }

    public static class DataBean {
        public List<RankBean> content;
    }

    public static class RankBean {
        public String uid;
        public String name;
        public String email;
        public String url;
        public int rank;
        public String point;
    }
}
