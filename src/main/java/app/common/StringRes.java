/*
 * Exposes the resource id of the notification channel id as a constant.
 */
package app.common;

import com.welsalin.block88.R;

public class StringRes {
    public static final int notification_channel_id = R.string.notification_channel_id;
}
