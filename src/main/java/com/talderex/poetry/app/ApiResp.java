package com.talderex.poetry.app;

/** 后端统一响应外壳 {@code {code, msg, data}}。 */
public class ApiResp<T> {
    public int code;
    public String msg;
    public T data;
}
