/*
 * Counts calendar days since the app was first installed, in the device's default time zone. A
 * null context or a failed package lookup gives 0, which is also the result on the install day
 * itself.
 */
package app.ads3;

import ads.analytics.AdEventReporter;

import android.content.Context;
import android.content.pm.PackageManager;

import java.util.Calendar;
import java.util.concurrent.TimeUnit;

public abstract class InstallTimeUtils {

    public static int getNaturalInstallDays(Context context) {
        try {
            if (context == null) {
                // A null context is logged and reported, then yields 0, the same as a lookup
                // failure.
                AdLog.warn("DynamicConfigManager context is null");
                AdEventReporter.reportInstallDayError("getNaturalInstallDays : " + "DynamicConfigManager context is null");
                return 0;
            }
            // firstInstallTime is in epoch milliseconds; if the package cannot be found,
            // NameNotFoundException is thrown and handled by the catch below.
            long installTime = context.getPackageManager().getPackageInfo(
                    context.getPackageName(), 0).firstInstallTime;
            long currentTime = System.currentTimeMillis();

            Calendar installDateTime = Calendar.getInstance();
            installDateTime.setTimeInMillis(installTime);

            Calendar currentDateTime = Calendar.getInstance();
            currentDateTime.setTimeInMillis(currentTime);

            // 将时间部分设置为0，仅保留日期部分
            setToStartOfDay(installDateTime);
            // Both times are truncated to local midnight, so the count is in calendar days rather
            // than 24-hour spans: an install at 23:50 checked at 00:10 the next day gives 1.
            setToStartOfDay(currentDateTime);

            // 计算两个日期之间的差值（毫秒）
            long diffInMillis = currentDateTime.getTimeInMillis() - installDateTime.getTimeInMillis();
            // 将毫秒转换为天数
            // Rounded, since a daylight-saving change in between moves one midnight by an hour.
            int days = (int) Math.round(diffInMillis / (double) TimeUnit.DAYS.toMillis(1));
            // A device clock set earlier than the install time gives a negative value here, which
            // the next line clamps.
            AdLog.debug("Install Days " + days);
            // 不返回负数
            return Math.max(0, days);
        } catch (PackageManager.NameNotFoundException e) {
            AdLog.debug("Install Days Error : " + e.getMessage());
            AdEventReporter.reportInstallDayError("getNaturalInstallDays : " + e.getMessage());
            return 0;
        }
    }

    /**
     * Changes the given calendar in place, keeping its date and time zone.
     */
    public static void setToStartOfDay(Calendar calendar) {
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
    }
}
