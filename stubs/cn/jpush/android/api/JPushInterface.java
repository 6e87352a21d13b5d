/* Stand-in for the push service's client library (its server can't be had here). It keeps this
 * device's state (connected once init has run, the alias, the tag set) and answers each operation
 * as the service does: later, as a broadcast to the app's receiver, with the operation's sequence,
 * alias or tags and an error code computed from the input. */
package cn.jpush.android.api;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.Set;

public class JPushInterface {
    static final String ACTION_RESULT = "cn.jpush.android.intent.RECEIVE_MESSAGE";

    private static boolean initialized;
    private static String alias;
    private static final Set<String> tags = new LinkedHashSet<>();

    public static void init(Context context) {
        initialized = true;
        context.sendBroadcast(result(context, "connected").putExtra("connected", true));
    }

    /**
     * Does nothing in this stub, while the real library resumes a push service that stopPush
     * halted.
     */
    public static void resumePush(Context context) {
    }

    /**
     * In this stub this is true as soon as init has run and never false after; the real call
     * reports the live link to the push server.
     */
    public static boolean getConnectionState(Context context) {
        return initialized;
    }

    /** The badge belongs to the launcher, which is not here. */
    public static void setBadgeNumber(Context context, int number) {
    }

    public static void setAlias(Context context, int sequence, String newAlias) {
        answerAlias(context, sequence, keepAlias(newAlias), newAlias);
    }

    public static void deleteAlias(Context context, int sequence) {
        int code = initialized ? 0 : 6012;
        if (code == 0) {
            alias = null;
        }
        answerAlias(context, sequence, code, alias);
    }

    public static void setAlias(Context context, String newAlias, TagAliasCallback callback) {
        int code = keepAlias(newAlias);
        new Handler(Looper.getMainLooper()).post(() -> callback.gotResult(code, newAlias, new LinkedHashSet<>(tags)));
    }

    public static void addTags(Context context, int sequence, Set<String> newTags) {
        changeTags(context, sequence, newTags, false, false);
    }

    public static void setTags(Context context, int sequence, Set<String> newTags) {
        changeTags(context, sequence, newTags, true, false);
    }

    public static void deleteTags(Context context, int sequence, Set<String> newTags) {
        changeTags(context, sequence, newTags, false, true);
    }

    public static void cleanTags(Context context, int sequence) {
        changeTags(context, sequence, new LinkedHashSet<>(), true, false);
    }

    private static void changeTags(Context context, int sequence, Set<String> given, boolean replace, boolean remove) {
        int code = initialized ? 0 : 6012;
        for (String tag : given) {
            code = code == 0 ? check(tag, 6005, 6006) : code;
        }
        if (code == 0) {
            if (replace) {
                tags.clear();
            }
            if (remove) {
                tags.removeAll(given);
            } else {
                tags.addAll(given);
            }
        }
        context.sendBroadcast(result(context, "tags").putExtra("sequence", sequence).putExtra("errorCode", code)
                .putStringArrayListExtra("tags", new ArrayList<>(code == 0 ? tags : given)));
    }

    private static int keepAlias(String newAlias) {
        int code = check(newAlias, 6003, 6004);
        if (code == 0) {
            alias = newAlias;
        }
        return code;
    }

    private static int check(String value, int invalid, int tooLong) {
        if (!initialized) {
            return 6012;
        }
        if (value == null || value.isEmpty()) {
            return invalid;
        }
        return value.getBytes(StandardCharsets.UTF_8).length > 40 ? tooLong : 0;
    }

    private static void answerAlias(Context context, int sequence, int code, String value) {
        context.sendBroadcast(result(context, "alias").putExtra("sequence", sequence).putExtra("errorCode", code)
                .putExtra("alias", value));
    }

    private static Intent result(Context context, String operation) {
        return new Intent(ACTION_RESULT).setPackage(context.getPackageName()).putExtra("operation", operation);
    }
}
