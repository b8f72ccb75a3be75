/*
 * Runs each request on a new background thread and posts its result back to the main looper, so
 * operators may touch views. send reads the server address on the calling thread. post
 * form-encodes the values and returns the reply body, or "" on any failure. readAll drains a
 * stream into bytes and is also used for image downloads. The type given to send only comes back
 * to the operator and is not part of the posted form.
 */
package com.dorvidex.customclass;

import android.content.ContentValues;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.dorvidex.newgraphics.R;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import timber.log.Timber;

/**
 * Sends form POSTs to the business's server (the string setting server_url) and hands each reply,
 * "" when the server could not be reached, to its operator on the main thread.
 */
public class DatabaseConnector {

    /**
     * Called on the main thread with the type the request was sent with, so one operator can
     * handle several kinds of reply.
     */
    public interface NetworkOperator {
        void databaseResponse(String type, String response);
    }

    /** The business group whose global accounts this app logs in. */
    public static final String BusinessGroupId = "7";

    /**
     * Request types, used by callers and operators to tell replies apart; the server action itself
     * is named in the form's own fields.
     */
    public static final String login = "login";
    public static final String performRequest = "performRequest";
    public static final String signUpInvisibleUser = "signUpInvisibleUser";
    public static final String redeemOneTimeOffers = "redeemOneTimeOffers";
    public static final String updateOneTimeOffers = "updateOneTimeOffers";
    public static final String deleteRewardsAccount = "deleteRewardsAccount";
    public static final String sendNotificationZip = "sendNotificationZip";
    public static final String sendNotificationAudience = "sendNotificationAudience";
    public static final String updatePunchCards = "updatePunchCards";
    public static final String businessData = "businessData";
    public static final String conferences = "conferences";
    public static final String birthdaySignUp = "birthdaySignUp";

    public static void send(Context context, final String type, final ContentValues postData, final NetworkOperator operator) {
        // Read here on the calling thread, so the background thread needs no Context.
        final String server = context.getString(R.string.server_url);
        final Handler mainThread = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                final String response = post(server, postData);
                // Posted to the main looper so the operator can update views directly; a ""
                // response means the request failed.
                mainThread.post(new Runnable() {
                    @Override
                    public void run() {
                        operator.databaseResponse(type, response);
                    }
                });
            }
        }).start();
    }

    private static String post(String server, ContentValues postData) {
        try {
            StringBuilder form = new StringBuilder();
            for (String key : postData.keySet()) {
                String value = postData.getAsString(key);
                // Each pair is URL-encoded and written as key=value, with & between pairs; a null
                // value is sent as empty. For example, name "a b" and id 7 become name=a+b&id=7,
                // in the order ContentValues gives its keys.
                form.append(form.length() > 0 ? "&" : "").append(URLEncoder.encode(key, "UTF-8")).append('=')
                        .append(URLEncoder.encode(value == null ? "" : value, "UTF-8"));
            }
            HttpURLConnection connection = (HttpURLConnection) new URL(server).openConnection();
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(form.toString().getBytes(StandardCharsets.UTF_8));
            }
            // For an error status, getInputStream throws, so such replies also end in the catch
            // below and come back as "".
            return new String(readAll(connection.getInputStream()), StandardCharsets.UTF_8);
        } catch (Exception e) {
            Timber.d(e, "request failed");
            return "";
        }
    }

    /**
     * Package-private so ReusedImageView reads image bytes the same way; the stream passed in is
     * always closed, even when a read fails.
     */
    static byte[] readAll(InputStream in) throws java.io.IOException {
        try (InputStream input = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            // Reads up to 8192 bytes at a time until read returns -1 at the end of the stream.
            for (int n; (n = input.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        }
    }
}
