/*
 * Carries a server response's numeric status code, message text and typed payload through
 * read-only getters.
 */
package com.ralrelia.jewelryshopper.pickerview.model;

/**
 * 服务器返回结果的外壳：{"code": "200", "msg": "...", "data": ...}
 */
public class Result<T> {
    private int code;
    private String msg;
    private T data;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public T getData() {
        return data;
    }
}
