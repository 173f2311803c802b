/*
 * Holds a process-wide set of user-value strings, a factor and a first-init time, backed by the
 * ox_user_value_key_values preferences. initialize must run first: it opens the preferences, and
 * loadPrefs copies every stored value into fields. Until then prefs is null, so each setter does
 * nothing, and getBooleanValue, or getIntValue on an uncached key, would throw. The string setters
 * are write-once: each stores and persists a value only while the current one is empty, so a value
 * loaded from an earlier launch is never replaced.
 */
package app.ads3;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

public class UserValueManager2 {

    public static volatile UserValueManager2 instance = null;

    public SharedPreferences prefs;

    /**
     * 是否完成初始化
     */
    public boolean initialized;

    public long firstInit = 0L;


    public String order;
    public String orderVersion;

    public String function;

    public String duration;
    public String quantity;
    public String summary;

    /**
     * Checked by getIntOrOverride before the cache and preferences. A key mapped to null reads as
     * 0.
     */
    public final Map<String, Integer> intOverrides = new HashMap<>();

    public float uvFactor = 1;

    public final Map<String, Object> extraCache = new HashMap<>();
    public final Map<String, Integer> intCache = new HashMap<>();

    public static UserValueManager2 getInstance() {
        if (instance == null) {
            synchronized (UserValueManager2.class) {
                if (instance == null) {
                    instance = new UserValueManager2();
                }
            }
        }

        return instance;
    }

    /**
     * The first read of a key is cached, so a later change to that preference is not seen here. A
     * missing key reads and caches 0.
     */
    public int getIntValue(String key) {
        if (intCache.containsKey(key)) {
            Integer cachedValue = intCache.get(key);
            return cachedValue != null ? cachedValue : 0;
        } else {
            int value = prefs.getInt(key, 0);
            intCache.put(key, value);
            return value;
        }
    }

    public String getDuration() {
        return duration;
    }

    /**
     * A value of 0 is ignored and the previous factor is kept. loadPrefs defaults the factor to 1.
     */
    public void setUvFactor(float value) {
        if (prefs != null && value != 0) {
            uvFactor = value;
            prefs.edit().putFloat("uv_factor", value).apply();
        }
    }

    /**
     * Stores only the first nonzero time; once firstInit is set, later calls are ignored.
     * initialize passes the current time after loadPrefs, so a time saved on an earlier launch
     * wins.
     */
    public void setFirstInit(long firstInit) {
        if (this.firstInit != firstInit && prefs != null) {
            if (this.firstInit == 0L) {
                this.firstInit = firstInit;
                prefs.edit().putLong("first_init", firstInit).apply();
            }
        }
    }

    public UserValueManager2() {
    }

    synchronized public void initialize(Context context) {
        AdLog.debugWithTag("OxUserValueManager", "OxUserValuePreferenceManager initialize");
        // Returns early on repeat calls. The method is synchronized, so two threads cannot both
        // load.
        if (this.initialized) return;

        this.prefs = context.getSharedPreferences("ox_user_value_key_values", Context.MODE_PRIVATE);

        this.loadPrefs();

        this.setFirstInit(System.currentTimeMillis());
        this.initialized = true;
    }

    public boolean getBooleanValue(String key, boolean defaultValue) {
        return this.prefs.getBoolean(key, defaultValue);
    }

    public int getIntOrOverride(String key) {
        if (intOverrides.containsKey(key)) {
            Integer override = intOverrides.get(key);
            return override != null ? override : 0;
        } else {
            return getIntValue(key);
        }
    }

    public long getFirstInit() {
        return this.firstInit;
    }

    public void setDuration(String duration) {
        if (this.prefs != null && TextUtils.isEmpty(this.duration) && !TextUtils.isEmpty(duration)) {
            this.duration = duration;
            this.prefs.edit().putString("uv_duration", duration).apply();
        }
    }

    public String getFunction() {
        return this.function;
    }

    public void setFunction(String function) {
        if (this.prefs != null && TextUtils.isEmpty(this.function) && !TextUtils.isEmpty(function)) {
            this.function = function;
            this.prefs.edit().putString("uv_function", function).apply();
        }
    }

    public String getOrder() {
        return this.order;
    }

    /**
     * Splitting on colons must give exactly two parts, version first: "3:abc" stores version 3 and
     * order abc. Input like "abc" or "a:b:c" is ignored and leaves the order empty, so a later
     * call can still set it.
     */
    public void setOrder(String orderWithVersion) {
        if (this.prefs != null && TextUtils.isEmpty(this.order) && !TextUtils.isEmpty(orderWithVersion)) {
            String[] parts = orderWithVersion.split(":");
            if (parts.length == 2) {
                this.orderVersion = parts[0];
                this.order = parts[1];
                this.prefs.edit().putString("uv_order_version", parts[0]).apply();
                this.prefs.edit().putString("uv_order", parts[1]).apply();
            }
        }
    }

    public String getOrderVersion() {
        return this.orderVersion;
    }

    public void setQuantity(String quantity) {
        if (this.prefs != null && TextUtils.isEmpty(this.quantity) && !TextUtils.isEmpty(quantity)) {
            this.quantity = quantity;
            this.prefs.edit().putString("uv_quantity", quantity).apply();
        }
    }

    /**
     * The defaults are empty strings, not null, so the write-once setters see an unset value as
     * empty.
     */
    public final void loadPrefs() {
        this.order = this.prefs.getString("uv_order", "");
        this.orderVersion = this.prefs.getString("uv_order_version", "");
        this.function = this.prefs.getString("uv_function", "");
        this.uvFactor = this.prefs.getFloat("uv_factor", 1.0F);
        this.firstInit = this.prefs.getLong("first_init", 0L);
        this.duration = this.prefs.getString("uv_duration", "");
        this.quantity = this.prefs.getString("uv_quantity", "");
        this.summary = this.prefs.getString("uv_summary", "");
    }

    public void setSummary(String summary) {
        if (this.prefs != null && TextUtils.isEmpty(this.summary) && !TextUtils.isEmpty(summary)) {
            this.summary = summary;
            this.prefs.edit().putString("uv_summary", summary).apply();
        }
    }
}
