/*
 * User record that parse reads from server JSON. toJson writes the same keys, so its output can be
 * parsed back into an equal user.
 */
package com.yc.basis.entity;

import org.json.JSONObject;

/**
 * 用户，time 为会员到期时间（毫秒，0 表示从未开通）。
 */
public class User {
    public String id;
    public String name;
    public String photo;
    public String vipId;
    public long time;

    public static User parse(JSONObject o) {
        // Missing keys do not throw, because the opt getters supply defaults.
        if (o == null) return null;
        User u = new User();
        u.id = o.optString("id");
        u.name = o.optString("name");
        u.photo = o.optString("photo");
        u.vipId = o.optString("vipId");
        u.time = o.optLong("time");
        return u;
    }

    /**
     * Returns an empty string if building the JSON throws.
     */
    public String toJson() {
        try {
            return new JSONObject().put("id", id).put("name", name).put("photo", photo)
                    .put("vipId", vipId).put("time", time).toString();
        } catch (Exception e) {
            return "";
        }
    }
}
