/*
 * Initialises Session with the application once, when the process starts, before any activity
 * runs.
 */
package com.talderex.poetry.app;

import android.app.Application;

/** 应用入口：初始化登录态 */
public class PoetryApp extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        Session.init(this);
    }
}
