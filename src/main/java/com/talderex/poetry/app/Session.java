/*
 * Keeps the login token and the current user in one private SharedPreferences file, using static
 * state shared by the whole app. init must run before save or clear, because both use prefs
 * directly. The read methods return null or false until then. The user is stored as Gson JSON and
 * rebuilt on each user() call.
 */
package com.talderex.poetry.app;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;

/**
 * 应用会话：保存 token、用户信息
 */
public class Session {

    private static final Gson GSON = new Gson();
    private static SharedPreferences prefs;

    public static void init(Context context) {
        prefs = context.getSharedPreferences("poetry_session", Context.MODE_PRIVATE);
    }

    public static void save(String token, User user) {
        prefs.edit()
                .putString("token", token)
                .putString("user", GSON.toJson(user))
                .apply();
    }

    public static String token() {
        return prefs != null ? prefs.getString("token", null) : null;
    }

    public static User user() {
        if (prefs == null) return null;
        String json = prefs.getString("user", null);
        return json != null ? GSON.fromJson(json, User.class) : null;
    }

    /**
     * Only a stored token that is non-null and non-empty counts as logged in.
     */
    public static boolean logged() {
        String t = token();
        return t != null && !t.isEmpty();
    }

    public static void clear() {
        // Removes both the token and the user in one edit.
        prefs.edit().clear().apply();
    }
}
