package com.talvonex.hry.network;

import android.content.Context;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.android.volley.VolleyError;

public class NetResult {

    /**
     * True when the call came back with success 1; otherwise toasts the server's msg, or a network
     * error, and returns false.
     */
    public static boolean isSuccess(Context context, boolean success, String result, VolleyError error) {
        if (!success) {
            Toast.makeText(context, "网络错误，请稍后再试", Toast.LENGTH_SHORT).show();
            return false;
        }
        JSONObject json = JSONObject.parseObject(result);
        if (json.getIntValue("success") == 1) {
            return true;
        }
        Toast.makeText(context, json.getString("msg"), Toast.LENGTH_SHORT).show();
        return false;
    }
}
