package net.cyneza.common.model;

/**
 * The server's response envelope: {"code":0,"msg":"...","data":...}. Code 0 means success; any
 * other code is handed to the listener's onFailure unchanged.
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
