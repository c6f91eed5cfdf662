// Stand-in for the Mob SMS SDK (SMSSDK): sends verification codes through a local channel. No SMS
// leaves the device: getVerificationCode makes a random 4-digit code and records it, as the text
// message the phone would receive, in an outbox file, one line per code:
//   <zone without "+"> TAB <phone> TAB <code> TAB <time in ms>
// The file is the system property "smssdk.outbox" if set, else smssdk_outbox.txt in the app's
// files directory. Handlers are told synchronously, on the caller's thread.
package cn.smssdk;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class SMSSDK {

    public static final int EVENT_GET_VERIFICATION_CODE = 2;
    public static final int RESULT_COMPLETE = -1;
    public static final int RESULT_ERROR = 0;

    private static final String TAG = "SMSSDK";

    private static final List<EventHandler> handlers = new ArrayList<EventHandler>();
    private static final SecureRandom random = new SecureRandom();

    private static Context appContext;
    private static String appKey;

    public static void initSDK(Context context, String key, String secret, boolean warnOnReadContact) {
        appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        appKey = key;
    }

    public static void registerEventHandler(EventHandler handler) {
        synchronized (handlers) {
            handlers.add(handler);
        }
        handler.onRegister();
    }

    public static void unregisterAllEventHandler() {
        for (EventHandler handler : copyHandlers()) {
            handler.onUnregister();
        }
        synchronized (handlers) {
            handlers.clear();
        }
    }

    /** Sends a new code to the phone; handlers get EVENT_GET_VERIFICATION_CODE. */
    public static void getVerificationCode(String zone, String phone) {
        String number = normalizeZone(zone) + " " + phone;
        notifyBefore(EVENT_GET_VERIFICATION_CODE, number);
        Throwable error = checkRequest(zone, phone);
        if (error == null) {
            String code = String.format(Locale.US, "%04d", random.nextInt(10000));
            long now = System.currentTimeMillis();
            try {
                recordInOutbox(zone, phone, code, now);
                Log.i(TAG, "verification code sent to +" + number);
            } catch (IOException e) {
                error = e;
            }
        }
        if (error == null) {
            // false: the code went out as a text message (no smart verification).
            notifyAfter(EVENT_GET_VERIFICATION_CODE, RESULT_COMPLETE, Boolean.FALSE);
        } else {
            notifyAfter(EVENT_GET_VERIFICATION_CODE, RESULT_ERROR, error);
        }
    }

    private static Throwable checkRequest(String zone, String phone) {
        if (appContext == null || TextUtils.isEmpty(appKey)) {
            return new Throwable("SMSSDK.initSDK has not been called with an app key");
        }
        if (TextUtils.isEmpty(normalizeZone(zone)) || !TextUtils.isDigitsOnly(normalizeZone(zone))) {
            return new Throwable("invalid zone: " + zone);
        }
        if (TextUtils.isEmpty(phone) || !TextUtils.isDigitsOnly(phone)) {
            return new Throwable("invalid phone number: " + phone);
        }
        return null;
    }

    private static void recordInOutbox(String zone, String phone, String code, long time) throws IOException {
        String path = System.getProperty("smssdk.outbox");
        File outbox = path != null ? new File(path) : new File(appContext.getFilesDir(), "smssdk_outbox.txt");
        File dir = outbox.getParentFile();
        if (dir != null && !dir.exists() && !dir.mkdirs()) {
            throw new IOException("cannot create " + dir);
        }
        Writer writer = new OutputStreamWriter(new FileOutputStream(outbox, true), "UTF-8");
        try {
            writer.write(normalizeZone(zone) + "\t" + phone + "\t" + code + "\t" + time + "\n");
        } finally {
            writer.close();
        }
    }

    private static String normalizeZone(String zone) {
        if (zone == null) {
            return "";
        }
        String trimmed = zone.trim();
        return trimmed.startsWith("+") ? trimmed.substring(1) : trimmed;
    }

    private static List<EventHandler> copyHandlers() {
        synchronized (handlers) {
            return new ArrayList<EventHandler>(handlers);
        }
    }

    private static void notifyBefore(int event, Object data) {
        for (EventHandler handler : copyHandlers()) {
            handler.beforeEvent(event, data);
        }
    }

    private static void notifyAfter(int event, int result, Object data) {
        for (EventHandler handler : copyHandlers()) {
            handler.afterEvent(event, result, data);
        }
    }
}
