/*
 * Stand-in for the Facebook Android SDK's Facebook class (no jar of the SDK is served; Facebook's
 * sign-in is not rebuilt here). authorize asks the graph server for an access token at once, with
 * no login page, and the graph requests go over HTTPS to graph.facebook.com as the SDK makes them:
 * GET with the parameters in the query, POST as multipart/form-data with byte arrays as file parts.
 */
package com.facebook.android;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;

public class Facebook {

    public static final int FORCE_DIALOG_AUTH = -1;

    private static final String GRAPH_BASE_URL = "https://graph.facebook.com/";
    private static final String BOUNDARY = "meltaro-stub-part-boundary-7c1e";

    private final String mAppId;
    private String mAccessToken = null;
    private long mAccessExpires = 0;

    public Facebook(String appId) {
        mAppId = appId;
    }

    /** Gets a token for the permissions on a worker thread and reports on the UI thread. */
    public void authorize(Activity activity, final String[] permissions, int activityCode,
            final DialogListener listener) {
        // activity and activityCode are never used, so FORCE_DIALOG_AUTH changes nothing here; in
        // the SDK, a non-negative code first tries single sign-on through the Facebook app, and
        // FORCE_DIALOG_AUTH goes straight to the login dialog.
        final Handler ui = new Handler(Looper.getMainLooper());
        new Thread() {
            @Override
            public void run() {
                Bundle params = new Bundle();
                params.putString("client_id", mAppId);
                params.putString("scope", String.join(",", permissions));
                try {
                    final JSONObject answer = new JSONObject(openUrl("oauth/access_token", params, "GET"));
                    ui.post(new Runnable() {
                        public void run() {
                            JSONObject error = answer.optJSONObject("error");
                            if (error != null) {
                                listener.onFacebookError(new FacebookError(error.optString("message")));
                                return;
                            }
                            long expiresIn = answer.optLong("expires_in", 0);
                            setAccessToken(answer.optString("access_token"));
                            setAccessExpires(expiresIn == 0 ? 0 : System.currentTimeMillis() + expiresIn * 1000);
                            Bundle values = new Bundle();
                            values.putString("access_token", getAccessToken());
                            values.putString("expires_in", Long.toString(expiresIn));
                            listener.onComplete(values);
                        }
                    });
                } catch (final Exception e) {
                    ui.post(new Runnable() {
                        public void run() {
                            listener.onError(new DialogError(e.toString()));
                        }
                    });
                }
            }
        }.start();
    }

    /**
     * Only clears the token and expiry and returns "true" without any request; the SDK's logout
     * also clears the login cookies and sends a request that expires the session, then returns
     * that request's response.
     */
    public String logout(Context context) throws MalformedURLException, IOException {
        setAccessToken(null);
        setAccessExpires(0);
        return "true";
    }

    public String request(String graphPath) throws MalformedURLException, IOException {
        return request(graphPath, new Bundle(), "GET");
    }

    public String request(String graphPath, Bundle parameters, String httpMethod)
            throws FileNotFoundException, MalformedURLException, IOException {
        Bundle params = new Bundle(parameters);
        if (isSessionValid()) {
            params.putString("access_token", getAccessToken());
        }
        return openUrl(graphPath, params, httpMethod);
    }

    /** Sends one request and returns the body, the error body included. */
    private static String openUrl(String path, Bundle params, String method) throws IOException {
        String url = GRAPH_BASE_URL + path;
        if (method.equals("GET")) {
            url += "?" + encodeUrl(params);
        }
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setRequestMethod(method);
        if (!method.equals("GET")) {
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "multipart/form-data;boundary=" + BOUNDARY);
            try (OutputStream os = conn.getOutputStream()) {
                writeMultipart(os, params);
            }
        }
        InputStream in = conn.getResponseCode() >= 400 ? conn.getErrorStream() : conn.getInputStream();
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        if (in != null) {
            in.transferTo(body);
            in.close();
        }
        return body.toString("UTF-8");
    }

    private static String encodeUrl(Bundle params) throws IOException {
        StringBuilder sb = new StringBuilder();
        for (String key : params.keySet()) {
            if (sb.length() > 0) sb.append('&');
            sb.append(URLEncoder.encode(key, "UTF-8")).append('=')
                    .append(URLEncoder.encode(String.valueOf(params.get(key)), "UTF-8"));
        }
        return sb.toString();
    }

    private static void writeMultipart(OutputStream os, Bundle params) throws IOException {
        for (String key : params.keySet()) {
            Object value = params.get(key);
            String head = "--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"" + key + "\"";
            if (value instanceof byte[]) {
                os.write((head + "; filename=\"" + key + "\"\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes("UTF-8"));
                os.write((byte[]) value);
            } else {
                os.write((head + "\r\n\r\n" + value).getBytes("UTF-8"));
            }
            os.write("\r\n".getBytes("UTF-8"));
        }
        os.write(("--" + BOUNDARY + "--\r\n").getBytes("UTF-8"));
    }

    public boolean isSessionValid() {
        return getAccessToken() != null
                && (getAccessExpires() == 0 || System.currentTimeMillis() < getAccessExpires());
    }

    public String getAccessToken() {
        return mAccessToken;
    }

    public long getAccessExpires() {
        return mAccessExpires;
    }

    public void setAccessToken(String token) {
        mAccessToken = token;
    }

    public void setAccessExpires(long time) {
        mAccessExpires = time;
    }

    public static interface DialogListener {
        void onComplete(Bundle values);
        void onFacebookError(FacebookError e);
        void onError(DialogError e);
        void onCancel();
    }
}
