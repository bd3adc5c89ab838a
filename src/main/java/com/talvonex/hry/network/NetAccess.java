/*
 * Sends form-encoded POST requests through one Volley queue shared by all instances. A caller
 * chains setParams or setSignedParams, setFlag and showDialog, and then calls byPost. Unless it is
 * turned off, a progress dialog is shown first. The success path and the error path both dismiss
 * the dialog before calling the listener with the flag, so one listener can tell its requests
 * apart.
 */
package com.talvonex.hry.network;

import android.app.ProgressDialog;
import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.talvonex.hry.utils.Sign;

import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

/**
 * One POST to the API: form params, an optional progress dialog, and the answer handed to a listener
 * with the request's flag.
 */
public class NetAccess {
    /**
     * Created lazily in byPost on first use, then reused by every later request.
     */
    private static RequestQueue queue;
    private final Context context;
    private Map<String, String> params = new HashMap<>();
    private String flag = "";
    private boolean showDialog = true;

    public interface NetAccessListener {
        void onAccessComplete(boolean success, String result, VolleyError error, String flag);
    }

    NetAccess(Context context) {
        this.context = context;
    }

    public NetAccess setParams(Map<String, String> params) {
        this.params = params;
        return this;
    }

    /**
     * Sets the params and signs them: sign is the MD5 of every key followed by its value, keys sorted.
     */
    public NetAccess setSignedParams(Map<String, String> params) {
        // A TreeMap orders the keys, so {b=2, a=1} gives the string "a1b2"; the sign is computed
        // before it is added, so it never covers itself.
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> entry : new TreeMap<>(params).entrySet()) {
            sb.append(entry.getKey()).append(entry.getValue());
        }
        // The sign is put into the caller's own map, which then becomes the params.
        params.put("sign", Sign.getSign(sb.toString()));
        return setParams(params);
    }

    public NetAccess setFlag(String flag) {
        this.flag = flag;
        return this;
    }

    public NetAccess showDialog(boolean showDialog) {
        this.showDialog = showDialog;
        return this;
    }

    public void byPost(String url, final NetAccessListener listener) {
        final ProgressDialog dialog = showDialog ? ProgressDialog.show(context, null, "加载中...") : null;
        if (queue == null) {
            // The application context lets the shared queue outlive the activity that made the
            // first call.
            queue = Volley.newRequestQueue(context.getApplicationContext());
        }
        queue.add(new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                if (dialog != null) {
                    dialog.dismiss();
                }
                listener.onAccessComplete(true, response, null, flag);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (dialog != null) {
                    dialog.dismiss();
                }
                listener.onAccessComplete(false, null, error, flag);
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                return params;
            }
        });
    }
}
