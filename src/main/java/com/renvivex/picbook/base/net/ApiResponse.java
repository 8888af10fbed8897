/*
 * Generic envelope for a JSON reply that Gson fills through the @SerializedName keys: a text
 * message, an integer status code and a payload of type T.
 */
package com.renvivex.picbook.base.net;

import com.google.gson.annotations.SerializedName;

/**
 * 网络请求ApiResponse
 */
public class ApiResponse<T> {
    /**
     * 服务器返回提示文字，如error，错误信息
     */
    @SerializedName("message")
    private String message;

    /**
     * 状态码
     */
    @SerializedName("code")
    private int code;

    /**
     * Payload whose type comes from the type argument; Gson leaves it null when the reply has no
     * data key.
     */
    @SerializedName("data")
    private T data;

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
    }
}
