/*
 * Parses a JSON reply string into public code, msg and data fields read as text. If the string is
 * not valid JSON, code becomes -1 with a fixed message and data stays null.
 */
package com.zenbefen.android.main.bean;

import com.zenbefen.android.main.util.ConvertUtils;
import com.zenbefen.android.main.util.JsonUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class ResultBean {
    public int code;
    public String msg;
    public String data;

    public ResultBean(String returnStr) {
        try {
            JSONObject object = new JSONObject(returnStr);
            code = ConvertUtils.toInt(JsonUtil.parseJsonBykey(object, "code"));
            msg = JsonUtil.parseJsonBykey(object, "msg");
            data = JsonUtil.parseJsonBykey(object, "data");
        } catch (JSONException e) {
            code = -1;
            msg = "数据解析异常";
        }
    }

}
