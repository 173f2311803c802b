/*
 * Keeps one process-wide StorageManager that wraps a PreferenceStore, and clears or reads the
 * single entry stored under key 5. getInstance builds the object on the first call and uses only
 * that call's Context. Later calls return the same object whatever context they pass. Clearing and
 * reading both take the shared storageLock, so the two never run at once across threads.
 */
package cn.thinkingdata.analytics.persistence;

import android.content.Context;

/**
 * 存储管理器的单例实现
 * <p>
 * 负责管理 {@link PreferenceStore}实例，提供线程安全的存储操作
 * 使用双重检查锁定模式创建单例实例
 */
public final class StorageManager {
    /**
     * 单例实例
     */
    public static StorageManager instance;

    /**
     * 锁对象，当前未被使用
     */
    public static final Object instanceLock = new Object();

    /**
     * 线程锁对象，用于保护存储操作的原子性
     */
    public static final Object storageLock = new Object();

    /**
     * 底层存储实现实例，负责实际的持久化操作
     */
    public final PreferenceStore storage;

    /**
     * 构造函数
     * @param context 应用上下文，用于初始化PreferenceStore
     */
    public StorageManager(Context context) {
        // The PreferenceStore is created once here and kept for the object's life; every read and
        // write below goes through it.
        this.storage = new PreferenceStore(context);
    }

    /**
     * 获取存储管理器的单例实例
     * <p>
     * 使用双重检查锁定模式进行初始化
     *
     * @param context 应用上下文，用于初始化存储组件
     * @return 存储管理器的实例
     */
    public static StorageManager getInstance(Context context) {
        // The unlocked check skips the monitor once the instance exists. The second check inside
        // the lock stops two threads that both saw null from each building one.
        if (StorageManager.instance == null) {
            synchronized (StorageManager.class) {
                if (StorageManager.instance == null) {
                    StorageManager.instance = new StorageManager(context);
                }
            }
        }
        return StorageManager.instance;
    }

    /**
     * 清除已存储的数据
     * <p>
     * 通过写入空字符串覆盖现有存储，实现数据清理
     * 操作在同步块中执行，保证线程安全
     */
    public final void clearStored() {
        // Clearing writes an empty string under key 5 rather than removing the entry, so getStored
        // afterwards returns "" just as when nothing was saved.
        synchronized (StorageManager.storageLock) {
            this.storage.save(
                    5,
                    ""
            );
        }
    }

    /**
     * 获取已存储的数据
     * <p>
     * 操作在同步块中执行，保证线程安全
     *
     * @return 存储的字符串，如果无数据返回空字符串
     */
    public final String getStored() {
        // Takes the same lock as clearStored and returns "" when key 5 holds no value.
        synchronized (StorageManager.storageLock) {
            return this.storage.get(
                    5,
                    ""
            );
        }
    }
}
