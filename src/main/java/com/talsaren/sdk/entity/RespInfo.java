/*
 * The result that HttpHelper hands to every HttpRespListener.
 */
package com.talsaren.sdk.entity;

/**
 * One HttpHelper answer: code 0 with the body in returnData, 1 for a non-200 status, 2 for a
 * failed request.
 */
public final class RespInfo {

    /**
     * Stays -1 until HttpHelper sets it, so an answer that was never filled never reads as
     * success.
     */
    private int code = -1;
    private String msg = "";
    /**
     * Empty by default; org.json rejects an empty text as a JSON object.
     */
    private String returnData = "";

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public String getReturnData() {
        return returnData;
    }

    public void setReturnData(String returnData) {
        this.returnData = returnData;
    }
}
