/*
 * Read-only wrapper for a response, holding a numeric code, a type, a description and an untyped
 * data payload.
 */
package com.dradetor.mobile.register.common.libary.data;

public class RFReturnItem {
    private int code;
    private String type;
    private String desc;
    private Object data;

    public int getCode() {
        return code;
    }

    public Object getData() {
        return data;
    }

    public String getType() {
        return type;
    }

    public String getDesc() {
        return desc;
    }
}
