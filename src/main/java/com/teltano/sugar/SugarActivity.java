/*
 * Abstract game host activity that connects the Cocos2d-x game to Android and Firebase services
 * and reports outcomes back through static Sugar callbacks. onCreate runs setup only when the
 * activity is the task root and the native libraries loaded. It then publishes the object in the
 * static instance field, which the static image-saving and permission helpers depend on, and
 * starts ad ID, install referrer, analytics ID, push token and notification channel setup. Work
 * that ends in a system callback is matched by request code in onActivityResult and
 * onRequestPermissionsResult, and results are handed to the game with runOnGameThread or
 * runOnGLThread. Shared preferences keep the last push token and the number of notification
 * prompts, while the pending fields hold one image save during a storage permission request.
 */
package com.teltano.sugar;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageItemInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.StatFs;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;
import android.view.HapticFeedbackConstants;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import androidx.documentfile.provider.DocumentFile;
import androidx.webkit.WebViewCompat;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.safedk.android.analytics.brandsafety.BrandSafetyUtils;
import com.safedk.android.analytics.brandsafety.DetectTouchUtils;
import com.safedk.android.utils.Logger;
import com.teltano.ad.BaseAdActivity;
import com.teltano.stats.Stats;

import app.activity.ActivityCallback;
import app.activity.ActivityHelper;
import app.analytics.AnalyticsBridge;
import app.common.AdPlacement;
import app.common.AdSdkInitializer2;
import app.common.AppUtils;
import app.common.BaseAdHelper;
import app.common.DeviceInfo;
import app.common.StringRes;
import app.config.RemoteConfigSettings;
import app.firebase.FirebaseApps;
import app.push.PushManager;
import app.referrer.InstallReferrerReporter;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxHelper;

@SuppressLint("Registered")
public abstract class SugarActivity extends BaseAdActivity {
    /**
     * Set in onCreate only after the task-root and native-library checks pass, and cleared in
     * onDestroy; the static helpers below dereference it, so they need a live, fully created
     * activity.
     */
    public static SugarActivity instance;

    /**
     * Codes 100 and 200 are matched in onActivityResult, and 300 and 400 in
     * onRequestPermissionsResult; any other activity result is passed on to the registered
     * callbacks.
     */
    private static final int REQ_PICK_IMAGE = 100;
    private static final int REQ_PUSH = 200;
    private static final int REQ_SAVE_IMAGE = 300;
    private static final int REQ_PUSH_PERMISSION = 400;

    /**
     * A preference file separate from the default preferences, which hold the push token; here
     * only the count of notification permission requests is stored.
     */
    private static final String PREF_NAME = "Sugar";
    private static final String PREF_KEY_PUSH_REQ_COUNT = "push_req_count";

    //0 - not fetched, 1 - has vibrator, 2 - disabled
    private static int vibratorState = 0;

    /**
     * Keyed by callback type, so registering the same type again replaces the earlier callback.
     */
    private final SparseArray<ActivityCallback> callbacks = new SparseArray<>();
    private PushManager pushManager;
    private ActivityCallback activityHelper;
    private String firebaseInstanceId;
    private String advertisingId;
    /**
     * Stays null until onCreate, so getTouchSlop returns its fallback before then.
     */
    private ViewConfiguration viewConfig = null;

    // To save image on below Android 10
    private String pendingSource, pendingSubDir, pendingFileName;
    /** @noinspection unused*/
    private AdSdkInitializer2 remoteConfigListener;

    /**
     * Builds "label versionName(versionCode)": label Game, version 1.2 and code 34 give "Game
     * 1.2(34)". Returns an empty string if the package lookup fails.
     */
    public String getAppVersionInfo() {
        try {
            PackageManager pm = getPackageManager();
            String pkg = getPackageName();
            PackageItemInfo appInfo = pm.getApplicationInfo(pkg, 0);
            PackageInfo pi = pm.getPackageInfo(pkg, 0);
            String appName = appInfo.loadLabel(pm).toString();
            return String.format("%s %s(%d)", appName, pi.versionName, pi.versionCode);
        }
        catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return "";
    }

    AnalyticsBridge getAnalyticsBridge() {
        return BaseAdHelper.getInstance().getAnalyticsBridge();
    }

    /**
     * The picker is launched on the UI thread so the game may call this from its own thread; the
     * outcome returns through onActivityResult with REQ_PICK_IMAGE.
     */
    public void pickImage() {
        runOnUiThread(() -> {
            final Intent lIntent = new Intent(Intent.ACTION_PICK);
            lIntent.setType("image/*");
            startActivityForResultTracked(this, lIntent, REQ_PICK_IMAGE);
        });
    }

    /**
     * Always reports exactly one result to the game. A caught Exception, or any other Throwable
     * before it is rethrown, sends an empty path with err 1. Otherwise err stays 1 on cancel, a rejected file name or an undecodable image, and
     * the file path is set as soon as the destination is chosen.
     */
    private void handleImagePicked(int result, Intent data) {
        String file = "";  // file path of picked image
        int err = 1;
        try {
            try {
                // A null data intent throws here and is reported through the Exception handler as
                // an empty path with err 1.
                Uri uri = data.getData();
                if (result == RESULT_OK) {
                    if (uri != null) {
                        DocumentFile lDoc = DocumentFile.fromSingleUri(Cocos2dxActivity.getContext(), uri);
                        if (lDoc != null) {
                            String lName = lDoc.getName();
                            if (AppUtils.isValidFileName(lName)) {
                                if (!lName.isEmpty()) {
                                    // The copy goes into the game's writable directory under the
                                    // picked document's display name, so a later pick with the
                                    // same name overwrites the earlier copy.
                                    String storageDir = Cocos2dxHelper.getCocos2dxWritablePath();
                                    file = storageDir + "/" + lName;
                                    FileOutputStream out = new FileOutputStream(file);

                                    InputStream decodeStream = getContentResolver().openInputStream(uri);
                                    // The full decode is used to measure the image and to resize
                                    // it if needed; small images are then copied byte for byte
                                    // from a fresh stream on the same URI.
                                    Bitmap img = BitmapFactory.decodeStream(decodeStream);
                                    decodeStream.close();

                                    if (img != null) {
                                        // Large images are scaled down to fit 1000x1668 and re-encoded as JPEG
                                        if (img.getByteCount() > 1668000) {
                                            // The smaller of the two ratios keeps both limits and
                                            // the aspect ratio: a 2000x3000 image gives 0.5 and
                                            // 0.556, so 0.5 and a 1000x1500 result. At 4 bytes per
                                            // pixel the 1,668,000-byte threshold is 417,000
                                            // pixels.
                                            float scale = 1000f / img.getWidth();
                                            float heightScale = 1668f / img.getHeight();
                                            scale = Math.min(heightScale, scale);

                                            float newWidth = img.getWidth() * scale;
                                            float newHeight = img.getHeight() * scale;

                                            // The casts truncate the sizes toward zero, and filter
                                            // false selects nearest-neighbour sampling.
                                            Bitmap resizedImg = Bitmap.createScaledBitmap(img, (int) newWidth, (int) newHeight, false);
                                            resizedImg.compress(Bitmap.CompressFormat.JPEG, 80, out);
                                        }
                                        else {
                                            // Below the threshold the original bytes are kept, so
                                            // the file keeps its original format.
                                            AdPlacement.copyStream(getContentResolver().openInputStream(uri), out);
                                        }
                                        err = 0;
                                    }
                                    out.close();
                                }
                                else {
                                    err = 0;
                                }
                            }
                        }
                        else {
                            err = 0;
                        }
                    }
                    else {
                        err = 0;
                    }
                }
                else if (result != RESULT_CANCELED) {
                    err = 0;
                }
            }
            catch (Exception e) {
                e.printStackTrace();
                notifyImagePicked("", 1);
                return;
            }
        }
        catch (Throwable t) {
            // Errors that are not Exceptions still notify the game first so it is not left
            // waiting, then propagate.
            notifyImagePicked("", 1);
            throw t;
        }
        notifyImagePicked(file, err);
    }

    public FrameLayout getFrameLayout() {
        return mFrameLayout;
    }

    public abstract String getAppKey();

    public abstract String getGameId();

    /**
     * Returns null for every token; subclasses may override it to supply strings.
     */
    public String resolveString(String token) {
        return null;
    }

    /**
     * A value not starting with "http" (this also covers "https") is treated as a path under a
     * fixed push page base, so " promo " is trimmed to "promo" and appended. Returns false only
     * for null or empty input, which lets handleLaunchIntent try its other sources.
     */
    private boolean openPageUrl(String page) {
        if(TextUtils.isEmpty(page))
            return false;
        page = page.trim();
        openUrl(!page.startsWith("http") ? "https://push.game-studio.example/" + page : page);
        return true;
    }

    /**
     * Compares against the value stored under "firebase_token" in the default preferences; while
     * nothing is stored, any non-empty token counts as new.
     */
    private boolean checkTokenChanged(String firebaseToken){
        String oldToken = PreferenceManager.getDefaultSharedPreferences(getApplicationContext())
                .getString("firebase_token", "");
        boolean isChanged = !oldToken.equals(firebaseToken);
        log((isChanged ? "new token" : "token not changed") + "(oldToken:" + oldToken + ")");
        return isChanged;
    }

    /**
     * Does nothing when no Firebase app is configured. Only a non-empty token that differs from
     * the stored one is saved, set on DeviceInfo and sent to the game, so the game hears about
     * each token once. The analytics bridge and BaseAdHelper are told on every successful fetch.
     */
    public void fetchFirebaseToken() {
        if (!isConfigured()) {
            return;
        }
        FirebaseMessaging.getInstance().getToken()
                .addOnSuccessListener(firebaseToken -> {
                    log("retrieve token successful : " + firebaseToken);
                    // An empty token skips the save, but the steps after this block still run with
                    // it.
                    if(!TextUtils.isEmpty(firebaseToken)){
                        if(checkTokenChanged(firebaseToken)){
                            DeviceInfo.setPushToken(firebaseToken);
                            PreferenceManager.getDefaultSharedPreferences(getApplicationContext())
                                    .edit()
                                    .putString("firebase_token", firebaseToken)
                                    .apply();
                            // The token is stored before the game is told, so a repeated fetch of
                            // the same token counts as unchanged.
                            runOnGLThread(() -> Sugar.trackFirebaseToken(firebaseToken));
                        }
                    }

                    AnalyticsBridge analyticsbridge = getAnalyticsBridge();
                    if (analyticsbridge != null && analyticsbridge.isExtrasEnabled()) {
                        analyticsbridge.setFcmToken(firebaseToken);
                    }

                    BaseAdHelper.getInstance().onPushTokenReady();
                })
                .addOnFailureListener(e -> log("FirebaseMessaging token failed: " + e.getMessage()));
    }

    public void triggerHapticFeedback() {
        final FrameLayout lFrame = getFrameLayout();
        if (lFrame != null) {
            lFrame.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
        }
    }

    /**
     * Falls back to 10 until onCreate has loaded the view configuration.
     */
    public int getTouchSlop() {
        if (viewConfig != null) {
            return viewConfig.getScaledTouchSlop();
        }
        return 10;
    }

    public int getLongPressTimeout(){
        return ViewConfiguration.getLongPressTimeout();
    }

    /** @noinspection unused*/
    public void registerCallback(int type, ActivityCallback callback) {
        callbacks.put(type, callback);
    }

    public ActivityCallback getCallback(int type) {
        return callbacks.get(type);
    }

    /** @noinspection unused*/
    public long getCacheTimeout(String key) {
        return 0;
    }

    public String getOverrideString(String key) {
        return null;
    }

    public abstract void onAdEvent(int ad);

    public abstract void onPaymentEvent(int action, int pdtType, String pdtId, String orderId, boolean succ);

    /**
     * Game callbacks in this class run through runOnGameThread, not on the caller's thread.
     */
    public void notifyIapRestoreFinished() {
        runOnGameThread(new Runnable() {
            @Override
            public void run() {
                Sugar.onIapRestoreFinish();
            }
        });
    }

    public void notifyPayResult(final String pdtId, final boolean succ, final int status, final String errMsg) {
        runOnGameThread(new Runnable() {
            @Override
            public void run() {
                Sugar.onPayResult(pdtId, succ, status, errMsg);
            }
        });
    }

    public void notifyPaymentInvalid(final String productId) {
        // Reported as a failed payment with status -1 and the error text "payment_invalid".
        notifyPayResult(productId, false, -1, "payment_invalid");
    }

    private int getPushRequestCount() {
        return getSugarPrefs().getInt(PREF_KEY_PUSH_REQ_COUNT, 0);
    }

    private SharedPreferences getSugarPrefs() {
        return getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Token, analytics ID and remote config work are skipped when no Firebase app is registered.
     */
    protected boolean isConfigured() {
        return !FirebaseApps.getApps(this).isEmpty();
    }

    /**
     * Below API 33, posting notifications needs no runtime permission, so true is returned.
     */
    public boolean hasNotificationPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            return checkSelfPermission(Manifest.permission.POST_NOTIFICATIONS) == PackageManager.PERMISSION_GRANTED;
        }
        return true;
    }

    public void openNotificationSettings() {
        runOnUiThread(() -> {
            Intent intent = new Intent();
            intent.setAction(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
            intent.putExtra(Settings.EXTRA_APP_PACKAGE, getPackageName());
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivityTracked(this, intent);
        });
    }

    /**
     * At most three system prompts are shown over the app's lifetime, counted in the Sugar
     * preferences. When the system says a rationale should be shown, nothing is requested and the
     * count stays the same. The answer arrives in onRequestPermissionsResult with
     * REQ_PUSH_PERMISSION.
     */
    public void requestNotificationPermission() {
        if (!hasNotificationPermission()) {
            if (shouldShowRequestPermissionRationale(Manifest.permission.POST_NOTIFICATIONS)) {
                log("shouldShowRequestPermissionRationale => true");
            }
            else if (getPushRequestCount() < 3) {
                requestPermissions(new String[]{Manifest.permission.POST_NOTIFICATIONS}, REQ_PUSH_PERMISSION);
                // The count rises when the prompt is requested, whatever the user answers.
                incrementPushRequestCount();
                Stats.onEvent("Notification_request");
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQ_PICK_IMAGE) {
            handleImagePicked(resultCode, data);
        }
        else if (requestCode == REQ_PUSH) {
            getPushManager().handleActivityResult(data);
        }
        else {
            // Codes not handled above go to every registered callback, and each callback must
            // ignore codes it does not own.
            int size = callbacks.size();
            for ( int i = 0; i < size; i++) {
                int key = callbacks.keyAt(i);
                callbacks.get(key).onActivityResult(requestCode,resultCode,data);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Only the root activity of the task runs the game
        if(!isTaskRoot()){
            // A non-root activity skips all the setup below, so instance keeps its earlier value.
            return;
        }

        // nativeLibrariesLoaded comes from the base class; when it is false the game cannot run,
        // so the user is sent to AppDamageActivity and this activity finishes before instance is
        // set.
        if (!nativeLibrariesLoaded) {
            startActivityTracked(this, new Intent(this, AppDamageActivity.class));
            finish();
            return;
        }
        // Published before the helpers below are created, so calls that come back from them find
        // the activity.
        instance = this;

        FrameLayout frame = getFrameLayout();
        // Motion event splitting and multitouch are turned off so the game sees a single touch
        // stream.
        frame.setMotionEventSplittingEnabled(false);
        getGLSurfaceView().setMultipleTouchEnabled(false);
        getGLSurfaceView().setKeepScreenOn(true);

        activityHelper = new ActivityHelper(this);
        viewConfig = ViewConfiguration.get(this);

        // The ad ID lookup blocks, so it runs on an AsyncTask thread; advertisingId stays null
        // until the lookup finishes.
        new AdIdTask().execute(this);

        InstallReferrerReporter.start(this);

        AnalyticsBridge analyticsbridge = getAnalyticsBridge();

        if (isConfigured()) {
            // Once the analytics instance ID arrives it becomes the Crashlytics user ID and an
            // analytics property, and the game is told on the GL thread.
            FirebaseAnalytics.getInstance(this).getAppInstanceId()
                    .addOnSuccessListener(id -> {
                        firebaseInstanceId = id;
                        FirebaseCrashlytics.getInstance().setUserId(firebaseInstanceId);
                        if(analyticsbridge != null){
                            analyticsbridge.setStringProperty("fir_instance_id",firebaseInstanceId,1);
                        }
                        runOnGLThread(Sugar::trackFirebaseAnalyticsId);
                    });
        }

        if (analyticsbridge != null && analyticsbridge.isExtrasEnabled()) {
            Sugar.initThinkingUserProperties();
        }

        reportWebViewInfo();

        fetchFirebaseToken();

        createNotificationChannel();

        // Counts a notification click if the launching intent carries one; onNewIntent does the
        // same for later intents.
        trackNotificationClick(getIntent());
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Every touch is reported to DetectTouchUtils before normal dispatch, and the base class's
        // return value is kept.
        DetectTouchUtils.activityOnTouch("org.coco2dx",ev);
        return super.dispatchTouchEvent(ev);
    }

    private void trackNotificationClick(Intent intent) {
        if (intent != null) {
            // Only intents with a "taskId" extra count as notification clicks; "sTaskId" is sent
            // as well and may be null.
            if (intent.hasExtra("taskId")) {
                Bundle bundle = new Bundle();
                bundle.putString("taskId", intent.getStringExtra("taskId"));
                bundle.putString("sTaskId", intent.getStringExtra("sTaskId"));
                Stats.onEvent("Notification_click", bundle);
            }
        }
    }

    /**
     * Created lazily on first use, so start, stop and REQ_PUSH results all share one manager.
     */
    private PushManager getPushManager() {
        if (pushManager == null) {
            pushManager = new PushManager(this);
        }
        return pushManager;
    }

    public void startPushManager() {
        getPushManager().start();
    }

    public void stopPushManager() {
        getPushManager().stop();
    }

    /**
     * Reports restore completion to the game at once; no purchases are queried here.
     */
    public void restorePurchases() {
        notifyIapRestoreFinished();
    }

    /** @noinspection unused*/
    public void onRegistrationId(String id) {
    }

    /** @noinspection unused*/
    public ActivityCallback getActivityHelper() {
        return activityHelper;
    }

    /** @noinspection unused*/
    public String getFirebaseInstanceId() {
        return firebaseInstanceId;
    }

    /** @noinspection unused*/
    public String getAdvertisingId() {
        return advertisingId;
    }

    /** @noinspection unused*/
    public String getDeviceIdentifier() {
        return DeviceInfo.getDeviceId();
    }

    @Override
    protected void onDestroy() {
        // Cleared only while it still points here, so a newer activity that has already taken over
        // stays published.
        if (instance == this) {
            instance = null;
        }
        super.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        trackNotificationClick(intent);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Marks the game as out of the foreground; the flag is declared in the base class.
        inForeground = false;
    }

    /**
     * The body is empty, so every message passed to log is dropped.
     */
    private static void log(String s) {
    }

    private void createNotificationChannel() {
        // Create the NotificationChannel, but only on API 26+ because
        // the NotificationChannel class is new and not in the support library
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

            if (notificationManager != null) {
                String channelId = getString(StringRes.notification_channel_id);
                // An existing channel is left untouched, since Android keeps a channel's
                // importance once it is created.
                if (notificationManager.getNotificationChannel(channelId) != null) {
                    log("notification channel exists");
                    return;
                }

                // IMPORTANCE_MAX with public lock-screen visibility shows notifications in full,
                // even on the lock screen.
                NotificationChannel channel = new NotificationChannel(channelId, AppUtils.getNotificationChannelName(this), NotificationManager.IMPORTANCE_MAX);
                channel.setShowBadge(true);
                channel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
                notificationManager.createNotificationChannel(channel);
            }
        }
    }

    /** @noinspection unused*/
    public void openAppSettings() {
        // Runs through the static instance rather than this; exceptions such as a missing settings
        // screen are caught and printed.
        instance.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    Uri uri = Uri.parse("package:" + instance.getPackageName());
                    Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, uri);
                    startActivityLogged(SugarActivity.this, intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // This local starter logs the call and ignores a null intent, but unlike
            // startActivityTracked it does not report to BrandSafetyUtils.
            private void startActivityLogged(Context context, Intent intent) {
                Logger.d("SafeDK-Special|SafeDK: Call> Landroid/content/Context;->startActivity(Landroid/content/Intent;)V");
                if (intent == null) {
                    return;
                }
                context.startActivity(intent);
            }
        });
    }

    private void incrementPushRequestCount() {
        // Read-modify-write of the stored count; apply updates the in-memory preferences at once
        // and writes to disk later.
        int count = getPushRequestCount();
        getSugarPrefs().edit().putInt(PREF_KEY_PUSH_REQ_COUNT, count + 1).apply();
    }

    private void notifyImagePicked(final String filename, final int err) {
        runOnGameThread(new Runnable() {
            @Override
            public void run() {
                Sugar.onImagePicked(filename, err);
            }
        });
    }

    /**
     * Sources are tried in order: the "page" extra, then a page the analytics bridge extracts from
     * the intent, then the intent's data URI. The first one present is opened and the rest are
     * ignored.
     */
    protected void handleLaunchIntent(Intent intent) {
        if (intent != null) {
            if (openPageUrl(intent.getStringExtra("page"))) {
                return;
            }
            AnalyticsBridge analyticsBridge = getAnalyticsBridge();
            if (analyticsBridge != null && analyticsBridge.isExtrasEnabled()) {
                String page = analyticsBridge.getPageFromIntent(intent);
                if(page != null) {
                    if (openPageUrl(page)) {
                        return;
                    }
                }
            }

            String uri = intent.getDataString();
            if (!TextUtils.isEmpty(uri)) {
                openUrl(uri);
            }
        }
    }

    public void openUrl(final String url) {
        runOnGameThread(new Runnable() {
            @Override
            public void run() {
                Sugar.openUrl(url);
            }
        });
    }

    /**
     * Defaults come from the XML resource rcXml, and activate applies any values fetched earlier
     * straight away. fetchAndActivate then fetches fresh values with a 3600 fetch interval.
     * onRemoteConfigFetched runs when the fetch completes, whether it succeeded or failed, so
     * listeners cannot assume fresh values.
     */
    protected void fetchRemoteConfig(int rcXml) {
        if (!isConfigured()) {
            return;
        }

        FirebaseRemoteConfig rc = FirebaseRemoteConfig.getInstance();
        rc.setConfigSettingsAsync(new RemoteConfigSettings.Builder().setFetchInterval(3600).build());
        rc.setDefaultsAsync(rcXml);
        rc.activate();

        rc.fetchAndActivate()
                .addOnCompleteListener(task -> {
                    Log.d("SugarActivity", "firebase remote config fetched, initializeAds");
                    SugarActivity.this.onRemoteConfigFetched();
                });
    }

    /** @noinspection unused*/
    public void setRemoteConfigListener(AdSdkInitializer2 listener) {
        remoteConfigListener = listener;
    }

    /**
     * The Java listener is notified first, then the game on its own thread.
     */
    protected void onRemoteConfigFetched() {
        if (remoteConfigListener != null) {
            remoteConfigListener.onRemoteConfigFetched();
        }
        runOnGameThread(Sugar::onFirebaseRemoteConfigFetched);
    }

    public void notifyFacebookSignInResult(final String name, final String accountId, final String email, final String status) {
        runOnGameThread(() -> Sugar.onFacebookSignInRsp(name, accountId, email, status));
    }

    public void notifyFacebookAvatarResult(final String avatarSrc) {
        runOnGameThread(() -> Sugar.onFacebookAvatarRsp(avatarSrc));
    }

    public String getChannelName(){
        return null;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Resumes the save remembered by saveImage with its stored arguments; result 2 tells the
        // game the permission was refused. The fields are then reset to empty strings, so a later
        // REQ_SAVE_IMAGE result with no pending save does nothing.
        if (requestCode == REQ_SAVE_IMAGE && pendingSource != null && !pendingSource.isEmpty()) {
            if (hasStoragePermission()) {
                saveImageLegacy(instance, pendingSource, pendingSubDir, pendingFileName);
            }
            else {
                notifyImageSaved(2);
            }

            pendingSource = "";
            pendingSubDir = "";
            pendingFileName = "";
        }
        else if (requestCode == REQ_PUSH_PERMISSION) {
            // The outcome is read back from the current permission state rather than from
            // grantResults.
            log("notification granted => " + hasNotificationPermission());
            if (hasNotificationPermission()) {
                Stats.onEvent("Notification_granted");
            }
            else {
                Stats.onEvent("Notification_rejected");
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private static class AdIdTask extends AsyncTask<SugarActivity, Void, Void> {

        @Override
        protected Void doInBackground(SugarActivity... activities) {
            // The ad ID is kept only when the user has not limited ad tracking; failures such as
            // missing Play services are logged and leave advertisingId null.
            try {
                SugarActivity activity = activities[0];
                AdvertisingIdClient.Info info = AdvertisingIdClient.getAdvertisingIdInfo(activity);
                if (!info.isLimitAdTrackingEnabled()) {
                    activity.advertisingId = info.getId();
                }
            } catch (Exception e) {
                Log.d("GoogleAdId", "Failed to get ad id:" + e.getMessage());
            }

            return null;
        }
    }

    public void vibrate() {
        Vibrator vibrator = getVibrator();
        if (vibrator == null)
            return;

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // One 250 ms pulse at amplitude 40 out of 255; before API 26 the amplitude cannot be
            // set, so only the duration applies.
            vibrator.vibrate(VibrationEffect.createOneShot(250, 40));
        }
        else {
            vibrator.vibrate(250);
        }
    }

    /**
     * The amplitude must be 1 to 255 or VibrationEffect.DEFAULT_AMPLITUDE; an invalid value throws
     * inside createOneShot and is logged instead of propagating.
     */
    public void vibrateOneShot(long milliseconds, int amplitude){
        try {
            Vibrator vibrator = getVibrator();
            if (vibrator == null)
                return;

            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                vibrator.vibrate(VibrationEffect.createOneShot(milliseconds, amplitude));
            }
            else {
                vibrator.vibrate(milliseconds);
            }
        }
        catch (Exception e){
            Log.d("VibrationEffect","Failed to create one shot:" + e.getMessage());
        }
    }

    public void vibratePredefined(int effectId){
        try {
            Vibrator vibrator = getVibrator();
            if (vibrator == null)
                return;
            // Predefined effects need API 29, so older devices get a plain 250 ms vibration
            // instead.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                vibrator.vibrate(VibrationEffect.createPredefined(effectId));
            }
            else {
                vibrator.vibrate(250);
            }
        }
        catch (Exception e){
            Log.d("VibrationEffect","Failed to create predefined:" + e.getMessage());
        }
    }

    public void vibrateWaveform(long[] timings, int repeatIndex){
        try {
            Vibrator vibrator = getVibrator();
            if (vibrator == null)
                return;
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                vibrator.vibrate(VibrationEffect.createWaveform(timings, repeatIndex));
            }
            else {
                // A repeatIndex of -1 plays the pattern once; any other index repeats it from that
                // entry until cancelled.
                vibrator.vibrate(timings, repeatIndex);
            }
        }
        catch (Exception e){
            Log.d("VibrationEffect","Failed to create waveform:" + e.getMessage());
        }
    }

    public void vibrateWaveformAmplitudes(long[] timings, int[] amplitudes, int repeatIndex){
        try {
            Vibrator vibrator = getVibrator();
            if (vibrator == null)
                return;
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                vibrator.vibrate(VibrationEffect.createWaveform(timings, amplitudes, repeatIndex));
            }
            else {
                // Before API 26 the amplitudes are ignored and only the timings play.
                vibrator.vibrate(timings, repeatIndex);
            }
        }
        catch (Exception e){
            Log.d("VibrationEffect","Failed to create waveform:" + e.getMessage());
        }
    }

    /**
     * The hasVibrator answer is cached in the static vibratorState for the whole process, so once
     * a device reports no vibrator the service is not queried again.
     */
    private Vibrator getVibrator() {
        if (vibratorState == 2) {
            return null;
        }
        Vibrator vibrator = (Vibrator)getSystemService(VIBRATOR_SERVICE);

        if (vibrator != null && vibratorState == 0) {
            vibratorState = vibrator.hasVibrator() ? 1 : 2;
        }

        if (vibratorState == 2) {
            return null;
        }
        return vibrator;
    }

    /**
     * Get bytes available of the external storage
     **/
    long getAvailableStorageBytes(){
        // Free bytes on the primary external storage volume, read through StatFs.
        return new StatFs(Environment.getExternalStorageDirectory().getAbsolutePath()).getAvailableBytes();
    }

    /**
     * From API 29 saves go through MediaStore and need no storage permission, so true is returned;
     * below that, the write permission is checked on instance.
     */
    public static boolean hasStoragePermission() {
        return (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) ||
                instance.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
    }

    public static void requestStoragePermission() {
        // The answer arrives in onRequestPermissionsResult with REQ_SAVE_IMAGE.
        instance.requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQ_SAVE_IMAGE);
    }

    /**
     * Results reach the game through notifyImageSaved: 0 for success, 2 when storage permission is
     * refused, 3 for an I/O failure. Only one save can wait for permission, because a second call
     * before the answer overwrites the pending fields. Returns silently when no activity is
     * published.
     */
    public static void saveImage(String source, String subDir, String filename) {
        if (instance == null) {
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            saveImageToMediaStore(instance, source, subDir, filename);
        }
        else if (hasStoragePermission()) {
            saveImageLegacy(instance, source, subDir, filename);
        }
        else {
            // Remember the request until the storage permission result arrives
            instance.pendingSource = source;
            instance.pendingSubDir = subDir;
            instance.pendingFileName = filename;
            requestStoragePermission();
        }
    }

    private void reportWebViewInfo() {
        // When no WebView provider is found, the keys are set to "none" and "0.0".
        PackageInfo pi = WebViewCompat.getCurrentWebViewPackage(this);
        String name = "none";
        String version = "0.0";
        if (pi != null) {
            name = pi.packageName;
            version = pi.versionName;
        }
        try {
            FirebaseCrashlytics crashlytics = FirebaseCrashlytics.getInstance();
            crashlytics.setCustomKey("webview_package", name);
            crashlytics.setCustomKey("webview_version", version);
        }
        catch (IllegalStateException e) {
            // Crashlytics lookup can throw IllegalStateException when Firebase is not initialised;
            // catching it lets onCreate continue.
            Log.d("SugarActivity", e.getMessage());
        }
    }

    /**
     * The row is inserted as pending, with an expiry one day ahead, and stays hidden from other
     * apps while the copy runs. On success a second update clears IS_PENDING and the expiry. Times
     * are stored in seconds: a timestamp of 5,000,000 ms gives 5,000 for added and modified and
     * 91,400 for expires, since 86,400,000 ms is one day.
     */
    public static void saveImageToMediaStore(Context context, String source, String subDir, String filename) {
        int result = 0;
        long timestamp = System.currentTimeMillis();
        Uri item = null;
        ContentValues values = new ContentValues();

        values.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_PICTURES + File.separator + subDir);
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, filename);
        values.put(MediaStore.MediaColumns.MIME_TYPE, "image/jpeg");
        values.put(MediaStore.MediaColumns.DATE_ADDED, timestamp / 1000);
        values.put(MediaStore.MediaColumns.DATE_MODIFIED, timestamp / 1000);
        values.put(MediaStore.MediaColumns.DATE_EXPIRES, (timestamp + 24 * 60 * 60 * 1000) / 1000);
        values.put(MediaStore.MediaColumns.IS_PENDING, 1);

        ContentResolver resolver = context.getContentResolver();

        try {
            item = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            AdPlacement.copyStream(new FileInputStream(source), resolver.openOutputStream(item));
            values.clear();
            values.put(MediaStore.MediaColumns.IS_PENDING, 0);
            values.putNull(MediaStore.MediaColumns.DATE_EXPIRES);
            resolver.update(item, values, null, null);
        }
        catch (IOException e) {
            // ContentResolver.delete with a Bundle argument exists from API 30, so older versions
            // keep the pending row with its one-day expiry.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                resolver.delete(item, null);
            }
            result = 3;
        }

        // Uses the static instance, so the caller needs a published activity.
        instance.notifyImageSaved(result);
    }

    public static void saveImageLegacy(Context context, String source, String subDir, String filename) {
        int result = 0;
        try {
            // The target is Pictures/subDir/filename on shared storage; missing parent directories
            // are created first, and an existing file is overwritten.
            File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES + File.separator + subDir), filename);

            if (!file.exists()) {
                file.getParentFile().mkdirs();
                file.createNewFile();
            }

            FileInputStream srcStream = new FileInputStream(source);
            FileOutputStream outputStream = new FileOutputStream(file);
            AdPlacement.copyStream(srcStream, outputStream);
            outputStream.flush();
            outputStream.close();

            Uri uri = Uri.fromFile(file);
            // The media scan broadcast makes the new file visible to gallery apps.
            instance.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri));
        } catch (IOException e) {
            e.printStackTrace();
            result = 3;
        }
        instance.notifyImageSaved(result);
    }

    private void notifyImageSaved(final int result) {
        runOnGameThread(new Runnable() {
            @Override
            public void run() {
                Sugar.onImageSaved(result);
            }
        });
    }

    // Starts an activity for a result after logging the call and reporting it for ad click detection
    public static void startActivityForResultTracked(Activity activity, Intent intent, int requestCode) {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/app/Activity;->startActivityForResult(Landroid/content/Intent;I)V");
        if (intent == null) {
            return;
        }
        // A null intent has already returned after logging, so only real launches are reported.
        BrandSafetyUtils.detectAdClick(intent, "org.coco2dx");
        activity.startActivityForResult(intent, requestCode);
    }

    // Starts an activity after logging the call and reporting it for ad click detection
    public static void startActivityTracked(Context context, Intent intent) {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/content/Context;->startActivity(Landroid/content/Intent;)V");
        if (intent == null) {
            return;
        }
        BrandSafetyUtils.detectAdClick(intent, "org.coco2dx");
        context.startActivity(intent);
    }
}
