/*
 * Static helpers that read device, process, package and manifest state. Memory figures come from
 * the runtime heap and from the system activity service, and getAvailableMemoryMb takes the
 * smaller of the two. The process name is resolved once through three fallbacks and cached in a
 * static field, and setWebViewDataDirectorySuffix depends on that name. Manifest metadata lookups
 * all go through getMetaData, and the typed wrappers return -1 or null when a value is absent or
 * has another type.
 */
package ads2;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.lang.reflect.Method;
import java.util.List;

import app.ads3.AdLog;
import app.ads4.AdsManager;

public abstract class AppUtils {
    /**
     * Empty means not resolved yet. A failed lookup can leave null here, and TextUtils.isEmpty
     * treats null as unresolved too, so the next call tries again.
     */
    private static String processNameCache = "";

    public static long getAppAvailableMemoryMb() {
        // Heap headroom is the maximum heap minus the bytes in use (total minus free), in MB. For
        // example, max 512 MB, total 256 MB and free 64 MB give 512 - 192 = 320.
        long j = (Runtime.getRuntime().maxMemory() - (Runtime.getRuntime().totalMemory() - Runtime.getRuntime().freeMemory())) / 1024 / 1024;

        AdLog.debug("AppAvailableMemory:" + j + "MB");

        return j;
    }

    public static String getAppName(Context context) {
        PackageManager packageManager = context.getPackageManager();
        try {
            ApplicationInfo applicationInfo = packageManager.getApplicationInfo(context.getApplicationInfo().packageName, 0);
            // Returns an empty string when no ApplicationInfo comes back. A missing package also
            // yields an empty string below.
            return (String) (applicationInfo != null ? packageManager.getApplicationLabel(applicationInfo) : "");
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return "";
        }
    }

    public static long getAvailableMemoryMb() {
        // When no app context exists, the device side is Long.MAX_VALUE, so the heap figure wins.
        return Math.min(getAppAvailableMemoryMb(), getDeviceAvailableMemoryMb());
    }

    public static int getCpuCount() {
        return Runtime.getRuntime().availableProcessors();
    }

    public static String getCurrentProcessName() {
        try {
            // Reads the process name by reflection on the hidden
            // ActivityThread.currentProcessName. Any failure, or a result that is not a String,
            // ends in null.
            Method declaredMethod = Class.forName("android.app.ActivityThread", false, Application.class.getClassLoader())
                    .getDeclaredMethod("currentProcessName", new Class[0]);
            declaredMethod.setAccessible(true);
            Object invoke = declaredMethod.invoke(null, new Object[0]);
            if (invoke != null && (invoke instanceof String)) {
                return (String) invoke;
            }
        } catch (Throwable e) {
        }
        return null;
    }

    public static String getProcessNameApi28() {
        // Application.getProcessName exists only from API 28. Older releases return null, and the
        // caller moves on to the next fallback.
        if (Build.VERSION.SDK_INT >= 28) {
            return Application.getProcessName();
        }
        return null;
    }

    private static String readProcessNameFromProc() {
        String myPid = null;
        try {
            // This pid's cmdline file starts with the process name, and trim strips trailing NUL
            // and whitespace characters. Any read error is printed and leaves null.
            File file = new File("/proc/" + android.os.Process.myPid() + "/cmdline");
            BufferedReader bufferedReader = new BufferedReader(new FileReader(file));
            myPid = bufferedReader.readLine().trim();
            bufferedReader.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return myPid;
    }

    public static long getDeviceAvailableMemoryMb() {
        Context appContext = AdsManager.getInstance().getAppContext();
        if (appContext == null) {
            // With no context yet, returns the largest long so that getAvailableMemoryMb ignores
            // this side.
            return Long.MAX_VALUE;
        }

        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        ((ActivityManager) appContext.getSystemService(Context.ACTIVITY_SERVICE))
                .getMemoryInfo(memoryInfo);

        // Converts bytes to MB, since 1048576 = 1024 * 1024.
        long j = memoryInfo.availMem / 1048576;

        AdLog.debug("DeviceAvailableMemory:" + j + "MB");

        return j;
    }

    public static String getDeviceModel() {
        return Build.MODEL;
    }

    public static List takeFirstFive(List list) {
        // For a longer list, returns a view of its first five elements rather than a copy. Shorter
        // lists come back as the same instance.
        return list.size() > 5 ? list.subList(0, 5) : list;
    }

    public static int getIntMetaData(Context context, String key) {
        Object metaData = getMetaData(context, key);
        // Missing keys and values of another type both give -1, so a stored -1 cannot be told
        // apart from absence.
        if (!(metaData instanceof Integer)) {
            return -1;
        }
        return (Integer) metaData;
    }

    public static int getNetworkState(Context context) {
        if (context == null) {
            return 0;
        }

        NetworkInfo activeNetworkInfo = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        // Only an active, connected network gives 1. No context, no active network or a
        // disconnected one all give 0.
        if (activeNetworkInfo == null || !activeNetworkInfo.isConnected())
            return 0;

        return 1;
    }

    private static PackageInfo getPackageInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return null;
    }

    public static String getProcessName() {
        // Resolution order is the cached value, then the API 28 call, then reflection, then the
        // proc file. Each empty or null result falls through to the next step.
        if (!TextUtils.isEmpty(processNameCache)) {
            return processNameCache;
        }

        processNameCache = getProcessNameApi28();
        if (!TextUtils.isEmpty(processNameCache)) {
            return processNameCache;
        }
        processNameCache = getCurrentProcessName();
        if (!TextUtils.isEmpty(processNameCache)) {
            return processNameCache;
        }
        processNameCache = readProcessNameFromProc();
        return processNameCache;
    }

    public static int getScreenWidthDp(Context context) {
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        // Pixel width divided by density, truncated. For example, 1080 px at density 2.625 gives
        // 411 dp.
        return (int) (displayMetrics.widthPixels / displayMetrics.density);
    }

    public static String getStringMetaData(Context context, String key) {
        Object metaData = getMetaData(context, key);
        if (!(metaData instanceof String)) {
            return null;
        }
        return (String) metaData;
    }

    public static String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    public static int getVersionCode(Context context) {
        PackageInfo packageInfo = getPackageInfo(context);
        if (packageInfo != null) {
            // Returns -1 when package info cannot be read.
            return packageInfo.versionCode;
        }
        return -1;
    }

    public static int getVersionNumber(Context context) {
        try {
            // Removes the dots from versionName and parses the rest, so "1.2.3" becomes 123 and
            // "1.10" becomes 110. A null name, null package info or non-digit text all end in -1.
            return Integer.parseInt(getPackageInfo(context).versionName.replace(".", ""));
        } catch (Throwable th) {
            return -1;
        }
    }

    public static void setWebViewDataDirectorySuffix(Context context) {
        // From API 28, every process whose name differs from the package name gets its own WebView
        // data directory suffix, because processes cannot share one WebView data directory.
        if (Build.VERSION.SDK_INT >= 28) {
            String processName = getProcessName();
            if (!context.getPackageName().equals(processName)) {
                android.webkit.WebView.setDataDirectorySuffix(processName);
            }
        }
    }

    public static boolean isDouble(String value) {
        // Null, empty and whitespace-only strings are rejected before parsing. After that, any
        // trimmed text that Double.parseDouble accepts counts, such as "1e3" or "NaN".
        if (TextUtils.isEmpty(value) || value.trim().isEmpty())
            return false;
        try {
            Double.parseDouble(value.trim());
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    public static boolean isNetworkConnected(Context context) {
        return getNetworkState(context) == 1;
    }

    public static boolean isNumericString(String value) {
        // Matches an optional minus, then digits, then optionally a dot and more digits. "-12.5"
        // matches, while "1." and "+3" do not.
        return value.matches("-?\\d+(\\.\\d+)?");
    }

    public static boolean isWebViewInstalled(Context context) {
        try {
            // Looks up the WebView provider package by name. A missing package raises
            // NameNotFoundException and gives false.
            if (context.getPackageManager().getPackageInfo("com.google.android.webview", 0) != null) {
                return true;
            }
            return false;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static Object getMetaData(Context context, String key) {
        if (context == null) {
            return null;
        }

        ApplicationInfo applicationInfo = context.getApplicationInfo();
        // Uses metadata already attached to the context's ApplicationInfo first.
        if (applicationInfo.metaData != null && applicationInfo.metaData.get(key) != null) {
            return applicationInfo.metaData.get(key);
        }

        try {
            // Otherwise asks the package manager with GET_META_DATA, because metaData is only
            // filled in when that flag is requested.
            applicationInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }

        if (applicationInfo.metaData == null) {
            return null;
        }
        return applicationInfo.metaData.get(key);
    }
}
