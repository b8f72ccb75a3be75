/*
 * Static helpers shared by the screens. All stored settings go to one private SharedPreferences
 * file, saved with apply. Server requests first check for a network connection and then go through
 * DatabaseConnector.send, so their operators are called back on the main thread. Each request
 * wrapper fixes the request type and sometimes builds the form itself. Dates from the server are
 * strings of seconds since 1970, and any that can't be parsed count as 0.
 */
package com.dorvidex.customclass;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.FileProvider;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Patterns;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorvidex.models.Business;
import com.dorvidex.models.NewsFeedItem;
import com.dorvidex.models.PunchCard;
import com.dorvidex.newgraphics.MainFragmentActivity;
import com.dorvidex.newgraphics.R;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.UUID;

import timber.log.Timber;

/**
 * The app's shared helpers: alerts, navigation, stored settings, the server's requests, dates,
 * colours and fonts.
 */
public class UniversalMethods {

    /**
     * The one preferences file that every stored setting is read from and written to.
     */
    private static final String PREFERENCES = "dorvidex";

    // ---- alerts and navigation

    public static void showAlert(Context context, String message) {
        // This alert closes with Back or a tap outside, and its OK button only closes it.
        showAlert(context, message, true, true, null, false);
    }

    /** showCancel adds a Cancel button beside OK; onOk runs on OK. */
    public static void showAlert(Context context, String message, DialogInterface.OnClickListener onOk, boolean showCancel) {
        // Here Back and a tap outside don't close the alert, so it ends only through its buttons.
        showAlert(context, message, false, false, onOk, showCancel);
    }

    public static void showAlert(Context context, String message, boolean cancelable, boolean cancelOnTouchOutside, DialogInterface.OnClickListener onOk, boolean showCancel) {
        // A null onOk still gives an OK button that just dismisses the dialog.
        AlertDialog.Builder builder = new AlertDialog.Builder(context).setMessage(message).setCancelable(cancelable).setPositiveButton("OK", onOk);
        if (showCancel) {
            // Cancel has no listener, so it only dismisses the dialog.
            builder.setNegativeButton("Cancel", null);
        }
        AlertDialog dialog = builder.create();
        // Set on the built dialog because the builder has no such option.
        dialog.setCanceledOnTouchOutside(cancelOnTouchOutside);
        dialog.show();
    }

    /**
     * The activity must be a MainFragmentActivity; it performs the fragment transaction.
     */
    public static void pushToFragment(Activity activity, Fragment fragment) {
        ((MainFragmentActivity) activity).pushToFragment(fragment);
    }

    /**
     * popBackStack is asynchronous: the top transaction is undone when the manager next runs its
     * pending work.
     */
    public static void popBackStack(Activity activity) {
        ((FragmentActivity) activity).getSupportFragmentManager().popBackStack();
    }

    // ---- stored settings

    private static SharedPreferences preferences(Context context) {
        return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }

    public static String getStoredStringForKey(Context context, String key) {
        // Gives null for a key never stored, which getDeviceId relies on to tell that a value must
        // be made.
        return preferences(context).getString(key, null);
    }

    public static void storeStringForKey(Context context, String value, String key) {
        // apply saves in the background, but reads made right after it already see the new value.
        preferences(context).edit().putString(key, value).apply();
    }

    public static void storeBoolForKey(Context context, boolean value, String key) {
        preferences(context).edit().putBoolean(key, value).apply();
    }

    public static void removeString(Context context, String key) {
        preferences(context).edit().remove(key).apply();
    }

    /** This installation's id, made once and kept; the server keeps per-device choices under it. */
    public static String getDeviceId(Context context) {
        String id = getStoredStringForKey(context, "deviceId");
        // The first call makes a random UUID and stores it. Later calls return that same id until
        // the app's data is cleared.
        if (id == null) {
            id = UUID.randomUUID().toString();
            storeStringForKey(context, id, "deviceId");
        }
        return id;
    }

    // ---- values

    /** The element's string, "" when it is missing or null. */
    public static String getJsonElementString(JsonObject json, String key) {
        JsonElement element = json.get(key);
        // Both a missing key and a JSON null are checked, because getAsString on a JsonNull
        // throws.
        return element == null || element.isJsonNull() ? "" : element.getAsString();
    }

    public static String createSHA512(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            // The text's UTF-8 bytes are hashed, and each of the 64 digest bytes becomes two
            // lowercase hex digits, giving 128 characters. %02x keeps leading zeros, so 0x0a
            // becomes "0a", and a negative byte such as -1 becomes "ff".
            for (byte b : MessageDigest.getInstance("SHA-512").digest(text.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (java.security.NoSuchAlgorithmException e) {
            // Rethrown unchecked, so callers need no catch for a missing digest.
            throw new IllegalStateException(e);
        }
    }

    public static boolean isValidEmail(Context context, String email, boolean alertWhenInvalid) {
        // A null address counts as invalid rather than throwing, and matches requires the pattern
        // to cover the whole text.
        boolean valid = email != null && Patterns.EMAIL_ADDRESS.matcher(email).matches();
        if (!valid && alertWhenInvalid) {
            showAlert(context, "Please enter a valid email address.");
        }
        return valid;
    }

    /** Newest first, by creationDate. */
    public static ArrayList<NewsFeedItem> sortNewsFeedItems(ArrayList<NewsFeedItem> items) {
        // The caller's list is copied and keeps its order; only the copy is sorted.
        ArrayList<NewsFeedItem> sorted = new ArrayList<NewsFeedItem>(items);
        Collections.sort(sorted, new Comparator<NewsFeedItem>() {
            @Override
            public int compare(NewsFeedItem a, NewsFeedItem b) {
                // Comparing b with a puts the larger number of seconds, the newer item, first.
                // Unparseable dates count as 0 and go last, and the stable sort keeps equal dates
                // in their given order.
                return Long.compare(seconds(b.creationDate), seconds(a.creationDate));
            }
        });
        return sorted;
    }

    private static long seconds(String date) {
        try {
            // Null, empty or non-numeric strings give 0 instead of throwing, since the catch takes
            // any exception, including one from trim on null.
            return Long.parseLong(date.trim());
        } catch (Exception e) {
            return 0;
        }
    }

    /** The date of a time given in seconds since 1970, in format. */
    public static String getDateStringWithSecondsString(String seconds, String format) {
        // Seconds are multiplied by 1000 because Date takes milliseconds, so "90" becomes 90000
        // ms. The result is formatted in the device's time zone and locale.
        return new SimpleDateFormat(format).format(new Date(seconds(seconds) * 1000));
    }

    /** "" for no date, "Expired" for a past one, else the date; the date is in seconds. */
    public static String getExpirationDateStringFromSecondsString(String seconds) {
        // Null, unparseable, zero and negative values all mean there is no expiry date.
        if (seconds == null || seconds(seconds) <= 0) {
            return "";
        }
        // Compared in milliseconds with the current time, so a date even one second in the past
        // reads "Expired".
        if (seconds(seconds) * 1000 < System.currentTimeMillis()) {
            return "Expired";
        }
        return getDateStringWithSecondsString(seconds, "MMM d, yyyy");
    }

    /** The colour with each channel scaled by factor: below 1 darker. */
    public static int manipulateColor(int color, float factor) {
        // Each channel is rounded and capped at 255, and alpha is kept. For example, red 200 with
        // factor 0.8 gives 160, and with factor 1.5 gives 300, which is capped to 255.
        return Color.argb(Color.alpha(color), Math.min(Math.round(Color.red(color) * factor), 255),
                Math.min(Math.round(Color.green(color) * factor), 255), Math.min(Math.round(Color.blue(color) * factor), 255));
    }

    // ---- the server's requests

    /**
     * Sends postData to the server unless there is no network connection; answers whether the
     * request went out.
     */
    public static boolean sendRequest(Context context, String type, ContentValues postData, DatabaseConnector.NetworkOperator operator) {
        // With no connected network nothing is sent and the operator is never called, so callers
        // must act on false themselves.
        NetworkInfo network = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        if (network == null || !network.isConnected()) {
            return false;
        }
        DatabaseConnector.send(context, type, postData, operator);
        return true;
    }

    /**
     * The caller builds the whole form; only the request type is fixed here.
     */
    public static boolean login(Activity activity, DatabaseConnector.NetworkOperator operator, ContentValues postData) {
        return sendRequest(activity, DatabaseConnector.login, postData, operator);
    }

    public static boolean performRequest(Activity activity, DatabaseConnector.NetworkOperator operator, ContentValues postData) {
        return sendRequest(activity, DatabaseConnector.performRequest, postData, operator);
    }

    /** Signs up a person of the business, or a global account; the password goes as SHA-512. */
    public static boolean signUp(Activity activity, DatabaseConnector.NetworkOperator operator, String firstName, String lastName, String email, String password, String birthday, boolean isGlobalAccount) {
        ContentValues postData = new ContentValues();
        // _command names the server action; the request type passed below only tells the operator
        // which reply this is.
        postData.put("_command", "signUpInvisibleUser");
        postData.put("firstName", firstName);
        postData.put("lastName", lastName);
        postData.put("email", email);
        // The password field holds the SHA-512 hex string of the password, not the text as typed.
        postData.put("password", createSHA512(password));
        postData.put("birthday", birthday);
        if (isGlobalAccount) {
            // Only global accounts carry the business group id.
            postData.put("businessGroup_id", DatabaseConnector.BusinessGroupId);
        }
        return sendRequest(activity, DatabaseConnector.signUpInvisibleUser, postData, operator);
    }

    public static boolean sendNotificationAudience(Activity activity, DatabaseConnector.NetworkOperator operator, ContentValues postData) {
        return sendRequest(activity, DatabaseConnector.sendNotificationAudience, postData, operator);
    }

    public static boolean redeemOneTimeOffers(Activity activity, DatabaseConnector.NetworkOperator operator, ContentValues postData) {
        return sendRequest(activity, DatabaseConnector.redeemOneTimeOffers, postData, operator);
    }

    public static boolean updateOneTimeOffers(Activity activity, DatabaseConnector.NetworkOperator operator) {
        ContentValues postData = new ContentValues();
        postData.put("_command", "updateOneTimeOffers");
        // Offers are asked for by this installation's id; no login is needed.
        postData.put("device_id", getDeviceId(activity));
        return sendRequest(activity, DatabaseConnector.updateOneTimeOffers, postData, operator);
    }

    public static boolean deleteRewardsAccount(MainFragmentActivity activity, DatabaseConnector.NetworkOperator operator, String loginID) {
        ContentValues postData = new ContentValues();
        postData.put("_command", "deleteRewardsAccount");
        // The caller supplies the login id, and it is sent as given.
        postData.put("people_id", loginID);
        return sendRequest(activity, DatabaseConnector.deleteRewardsAccount, postData, operator);
    }

    /**
     * Asks for the logged-in person's punch cards, stores them in the business and sends
     * "ReloadPunchCards"; operator, if any, gets the reply too. Answers whether the request went
     * out: not without a login.
     */
    public static boolean updatePunchCards(final Activity activity, final DatabaseConnector.NetworkOperator operator) {
        // Without a stored login id nothing is sent, no broadcast goes out and operator is not
        // called.
        String loginID = getStoredStringForKey(activity, "loginID");
        if (loginID == null || loginID.length() == 0) {
            return false;
        }
        ContentValues postData = new ContentValues();
        postData.put("_command", "getPunchCards");
        postData.put("people_id", loginID);
        return sendRequest(activity, DatabaseConnector.updatePunchCards, postData, new DatabaseConnector.NetworkOperator() {
            @Override
            public void databaseResponse(String type, String response) {
                try {
                    ArrayList<PunchCard> cards = new ArrayList<PunchCard>();
                    // The reply is parsed before the business is touched, so a reply that fails to
                    // parse, such as "" after a failed request, leaves the old cards in place.
                    Business.parse(JsonParser.parseString(response).getAsJsonObject(), "punchCards", cards, PunchCard.class);
                    MainFragmentActivity.business.punchCards = cards;
                } catch (Exception e) {
                    Timber.d(e, "punch cards not updated");
                }
                // Sent after every reply, whether or not parsing worked, so listeners refresh even
                // when the cards stay the same.
                LocalBroadcastManager.getInstance(activity).sendBroadcast(new Intent("ReloadPunchCards"));
                // operator may be null because this method already stores the cards itself.
                if (operator != null) {
                    operator.databaseResponse(type, response);
                }
            }
        });
    }

    // ---- other apps

    public static void openBrowser(Activity activity, String url) {
        // If no app can open the Uri, startActivity throws.
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    /** A content Uri of the picture that imageView shows, which other apps can read; null for none. */
    public static Uri getLocalBitmapUri(Activity activity, ImageView imageView) {
        if (imageView.getDrawable() == null) {
            return null;
        }
        try {
            // The drawable is drawn at its own size into a new bitmap of at least 1×1. Drawables
            // without a size report -1, and createBitmap rejects sizes below 1.
            Bitmap bitmap = Bitmap.createBitmap(Math.max(imageView.getDrawable().getIntrinsicWidth(), 1),
                    Math.max(imageView.getDrawable().getIntrinsicHeight(), 1), Bitmap.Config.ARGB_8888);
            imageView.getDrawable().setBounds(0, 0, bitmap.getWidth(), bitmap.getHeight());
            imageView.getDrawable().draw(new Canvas(bitmap));
            File folder = new File(activity.getCacheDir(), "shared");
            folder.mkdirs();
            // The file name is fixed, so each share overwrites the previous picture.
            File file = new File(folder, "share_image.png");
            try (FileOutputStream out = new FileOutputStream(file)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            // The authority must match a FileProvider declared in the manifest as the package name
            // plus ".fileprovider", with a path that covers the cache's shared folder.
            return FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileprovider", file);
        } catch (Exception e) {
            Timber.d(e, "picture not shared");
            return null;
        }
    }

    // ---- fonts (assets/fonts)

    public static void setCustomFontTrebuchet(Context context, TextView textView) {
        // A single view is wrapped in an array so that every overload ends in setFont.
        setCustomFontTrebuchet(context, new TextView[]{textView});
    }

    public static void setCustomFontTrebuchet(Context context, TextView[] textViews) {
        setFont(context, "fonts/Trebuchet.ttf", textViews);
    }

    public static void setCustomFontAvenir(Context context, TextView textView) {
        setCustomFontAvenir(context, new TextView[]{textView});
    }

    public static void setCustomFontAvenir(Context context, TextView[] textViews) {
        setFont(context, "fonts/Avenir.ttf", textViews);
    }

    private static void setFont(Context context, String font, TextView[] textViews) {
        // The typeface is loaded from assets once per call and shared by all the given views; a
        // missing font file makes createFromAsset throw.
        Typeface typeface = Typeface.createFromAsset(context.getAssets(), font);
        for (TextView textView : textViews) {
            textView.setTypeface(typeface);
        }
    }
}
