/*
 * Builds the JSON response bodies used across the utilities as fastjson objects with a numeric
 * "code", and optionally "msg", "data" and, on success, "action" set to "success". Success is 1, a
 * generic failure -1 and user errors -4, alongside the session-timeout and token codes.
 */
package com.mc.utils;

import com.alibaba.fastjson.JSONObject;
import com.mc.common.ErrorCode;

import org.apache.commons.lang3.StringUtils;

public class ResponseJson {

    private static final String MESSAGE = "msg";
    private static final String DATA = "data";
    private static final String CODE = "code";

    private static final int CODE_SUCCESS = 1;
    private static final int CODE_FAIL = -1;
    private static final int CODE_SESSIONTIMEOUT = -2; // 会话超时
    private static final int CODE_TOKENFAILURE = -3; // Token过期
    private static final int CODE_USER_ERROR = -4;


    private static final String ACTION = "action";
    private static final String ACTION_SUCCESS = "success";


    public static JSONObject buildSuccessBody(){
        JSONObject data = new JSONObject();
        data.put(CODE, CODE_SUCCESS);
        data.put(ACTION, ACTION_SUCCESS);
        return data;
    }

    /**
     * Adds the payload under "data" even when it is null.
     */
    public static JSONObject buildSuccessBody(Object responseData){
        JSONObject data = new JSONObject();
        data.put(CODE, CODE_SUCCESS);
        data.put(ACTION, ACTION_SUCCESS);
        data.put(DATA, responseData);

        return data;
    }

    public static JSONObject buildSuccessBody(Object responseData, String message){
        JSONObject data = new JSONObject();
        data.put(CODE, CODE_SUCCESS);
        data.put(ACTION, ACTION_SUCCESS);
        data.put(DATA, responseData);
        data.put(MESSAGE, message);
        return data;
    }

    /**
     * Failure body with only code -1 and no message.
     */
    public static JSONObject buildFailBody(){
        JSONObject data = new JSONObject();
        data.put(CODE, CODE_FAIL);
        return data;
    }


    /**
     * Message text comes from the ErrorCode's formatMessage with the extra text, then goes into a
     * plain -1 failure body.
     */
    public static JSONObject buildFailBody(ErrorCode code, String extraMsg){
        return ResponseJson.buildFailBody(code.formatMessage(extraMsg));
    }

    public static JSONObject buildTokenFailure(String message){
        JSONObject data = new JSONObject();
        data.put(CODE, CODE_TOKENFAILURE);
        data.put(MESSAGE, message);
        return data;
    }

    public static JSONObject buildSessionTimeoutFailure(String message){
        JSONObject data = new JSONObject();
        data.put(CODE, CODE_SESSIONTIMEOUT);
        data.put(MESSAGE, message);
        return data;
    }

    public static JSONObject buildFailBody(String message){
        JSONObject data = new JSONObject();
        data.put(CODE, CODE_FAIL);
        data.put(MESSAGE, message);

        return data;
    }

    public static JSONObject buildFailBodyWithData(String message, Object responseData){
        // Blank or null messages, including whitespace-only ones, are replaced with a fixed
        // fallback so the body always carries text.
        if(StringUtils.isBlank(message)) {
            message = "Null exception, please check variable.";
        }
        JSONObject data = new JSONObject();
        data.put(CODE, CODE_FAIL);
        data.put(MESSAGE, message);
        data.put(DATA, responseData);
        return data;
    }


    /**
     * Uses code -4, letting clients tell user errors apart from the generic -1 failure.
     */
    public static JSONObject buildUserErrorBody(String message){
        JSONObject data = new JSONObject();
        data.put(CODE, CODE_USER_ERROR);
        data.put(MESSAGE, message);

        return data;
    }

}
