package app.common;

import android.content.Context;

import com.welsalin.block88.R;

public class AppUtils {
    /** A bare file name: not null, and no path separator or parent reference in it. */
    public static boolean isValidFileName(String name) {
        return name != null && !name.contains("/") && !name.contains("\\") && !name.equals("..") && !name.equals(".");
    }

    public static String getNotificationChannelName(Context context) {
        return context.getString(R.string.notification_channel_name);
    }
}
