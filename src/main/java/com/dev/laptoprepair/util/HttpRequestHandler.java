package com.dev.laptoprepair.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.Log;
import android.view.Window;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.NoCache;
import com.dev.laptoprepair.R;
import com.dev.laptoprepair.dto.UserDTO;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLConnection;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Map;

public class HttpRequestHandler {
    private static final int TIMEOUT_MS = 30000;
    private static RequestQueue requestQueue;

    public void makeServerRequest(int method, Context context, String url, OnTaskCompleted onTaskCompleted,
                                  Map<String, String> params, boolean showProgress) {
        makeServerRequest(method, context, url, onTaskCompleted, params, null, showProgress);
    }

    // fileParams maps a field name to a local file path; with any file the body is multipart/form-data.
    public void makeServerRequest(int method, final Context context, String url, final OnTaskCompleted onTaskCompleted,
                                  Map<String, String> params, Map<String, String> fileParams, boolean showProgress) {
        final Dialog loader = showProgress ? showLoader(context) : null;
        Response.Listener<String> listener = new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                hideLoader(loader);
                onTaskCompleted.onTaskCompleted(response);
            }
        };
        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("HttpRequestHandler", "request failed", error);
                hideLoader(loader);
                onTaskCompleted.onTaskCompleted(errorBody(context, error));
            }
        };
        ServerRequest request = new ServerRequest(method, url, clean(params), clean(fileParams),
                headers(context), listener, errorListener);
        request.setRetryPolicy(new DefaultRetryPolicy(TIMEOUT_MS, 0, 1f));
        if (requestQueue == null) {
            requestQueue = new RequestQueue(new NoCache(), new BasicNetwork(new HurlStack()));
            requestQueue.start();
        }
        requestQueue.add(request);
    }

    private static Map<String, String> clean(Map<String, String> map) {
        Map<String, String> result = new HashMap<>();
        if (map != null) {
            for (Map.Entry<String, String> entry : map.entrySet()) {
                if (entry.getKey() != null) {
                    result.put(entry.getKey(), entry.getValue() == null ? "" : entry.getValue());
                }
            }
        }
        return result;
    }

    private static Map<String, String> headers(Context context) {
        Map<String, String> headers = new HashMap<>();
        UserDTO user = new AppSession(context).getUser();
        if (user != null && user.getToken() != null && !user.getToken().equals("")) {
            headers.put("Authorization", "Bearer " + user.getToken());
        }
        return headers;
    }

    // The error body when it is JSON, else {"success":false,"message":...,"result":{}}.
    private static String errorBody(Context context, VolleyError error) {
        NetworkResponse response = error.networkResponse;
        if (response != null && response.data != null) {
            String body = new String(response.data, Charset.forName("UTF-8"));
            try {
                new JSONObject(body);
                return body;
            } catch (JSONException ignored) {
            }
        }
        JSONObject json = new JSONObject();
        try {
            json.put("success", false);
            json.put("message", response != null ? "Server error " + response.statusCode
                    : context.getString(R.string.network_error));
            json.put("result", new JSONObject());
        } catch (JSONException ignored) {
        }
        return json.toString();
    }

    private static Dialog showLoader(Context context) {
        if (!(context instanceof Activity) || ((Activity) context).isFinishing()) {
            return null;
        }
        Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.progress_loader);
        dialog.setCancelable(false);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.show();
        return dialog;
    }

    private static void hideLoader(Dialog dialog) {
        try {
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
        } catch (Exception e) {
            // The activity that showed it is already gone.
        }
    }

    private static class ServerRequest extends Request<String> {
        private final String boundary = "LaptopRepair" + System.currentTimeMillis();
        private final Map<String, String> params;
        private final Map<String, String> files;
        private final Map<String, String> headers;
        private final Response.Listener<String> listener;

        ServerRequest(int method, String url, Map<String, String> params, Map<String, String> files,
                      Map<String, String> headers, Response.Listener<String> listener,
                      Response.ErrorListener errorListener) {
            super(method, url, errorListener);
            this.params = params;
            this.files = files;
            this.headers = headers;
            this.listener = listener;
        }

        @Override
        protected Map<String, String> getParams() {
            return params;
        }

        @Override
        public Map<String, String> getHeaders() {
            return headers;
        }

        @Override
        public String getBodyContentType() {
            return files.isEmpty() ? super.getBodyContentType() : "multipart/form-data; boundary=" + boundary;
        }

        @Override
        public byte[] getBody() throws AuthFailureError {
            if (files.isEmpty()) {
                return super.getBody();
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try {
                for (Map.Entry<String, String> entry : params.entrySet()) {
                    write(out, "--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + entry.getKey()
                            + "\"\r\n\r\n" + entry.getValue() + "\r\n");
                }
                for (Map.Entry<String, String> entry : files.entrySet()) {
                    File file = new File(entry.getValue());
                    if (!file.isFile()) {
                        continue;
                    }
                    String type = URLConnection.guessContentTypeFromName(file.getName());
                    write(out, "--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + entry.getKey()
                            + "\"; filename=\"" + file.getName() + "\"\r\nContent-Type: "
                            + (type == null ? "application/octet-stream" : type) + "\r\n\r\n");
                    InputStream in = new FileInputStream(file);
                    try {
                        byte[] buffer = new byte[8192];
                        int n;
                        while ((n = in.read(buffer)) != -1) {
                            out.write(buffer, 0, n);
                        }
                    } finally {
                        in.close();
                    }
                    write(out, "\r\n");
                }
                write(out, "--" + boundary + "--\r\n");
            } catch (IOException e) {
                throw new AuthFailureError("Could not build the multipart body", e);
            }
            return out.toByteArray();
        }

        private static void write(ByteArrayOutputStream out, String text) {
            byte[] bytes = text.getBytes(Charset.forName("UTF-8"));
            out.write(bytes, 0, bytes.length);
        }

        @Override
        protected Response<String> parseNetworkResponse(NetworkResponse response) {
            String body = new String(response.data, Charset.forName(HttpHeaderParser.parseCharset(response.headers, "UTF-8")));
            return Response.success(body, HttpHeaderParser.parseCacheHeaders(response));
        }

        @Override
        protected void deliverResponse(String response) {
            listener.onResponse(response);
        }
    }
}
