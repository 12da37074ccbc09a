package jp.tjkapp.adfurikunsdk.moviereward

import android.content.Context
import android.content.SharedPreferences

object GlossomAdsPreferencesUtil {
    /**
     * デフォルトの SharedPreferences を返します。
     * @param context Context
     * @return SharedPreferences
     */
    @JvmStatic
    fun getDefaultSharedPreferences(context: Context?): SharedPreferences? {
        // Every default-file read and write shares this one file name, so keys must not collide
        // across callers.
        return getSharedPreferences(context, "GlossomAdsLibrary")
    }

    /**
     * 設定値を参照できるようにします。
     * @param context Context
     * @param prefName 設定ファイル名
     * @return SharedPreferences
     */
    @JvmStatic
    fun getSharedPreferences(context: Context?, prefName: String): SharedPreferences? {
        // A null context or a blank name such as "  " yields null instead of opening a file, and
        // every getter and setter below treats that null as a no-op or default.
        return if (context == null || prefName.isBlank()) {
            null

        } else {
            // MODE_PRIVATE keeps the file readable only by this app's uid.
            context.getSharedPreferences(prefName, Context.MODE_PRIVATE)
        }
    }

    /**
     * Boolean のプリファレンス値を取得します。
     * @param context Context
     * @param prefName 設定ファイル名
     * @param key キー
     * @param def デフォルト値
     */
    @JvmStatic
    fun getBoolean(context: Context?, prefName: String, key: String, def: Boolean = false): Boolean {
        // Opens the file on each call; when the file cannot be opened the result follows the
        // SharedPreferences overload's null rule.
        return getBoolean(getSharedPreferences(context, prefName), key, def)
    }

    /**
     * Boolean のプリファレンス値を取得します。
     * @param preferences 設定ファイル
     * @param key キー
     * @param def デフォルト値
     */
    @JvmStatic
    fun getBoolean(preferences: SharedPreferences?, key: String, def: Boolean = false): Boolean {
        // def applies when preferences is null or the key is absent.
        return preferences?.getBoolean(key, def) ?: def
    }

    /**
     * Boolean のプリファレンス値を保存します。
     * @param context Context
     * @param prefName 設定ファイル名
     * @param key キー
     * @param value 値
     */
    @JvmStatic
    fun setBoolean(context: Context?, prefName: String, key: String, value: Boolean) {
        // Silently does nothing when context is null or prefName is blank.
        setBoolean(getSharedPreferences(context, prefName), key, value)
    }

    /**
     * Boolean のプリファレンス値を保存します。
     * @param preferences SharedPreferences
     * @param key キー
     * @param value 値
     */
    @JvmStatic
    fun setBoolean(preferences: SharedPreferences?, key: String, value: Boolean) {
        // apply() commits to memory at once and writes to disk in the background, so a read right
        // after sees the new value but a crash may lose it.
        preferences?.edit()?.putBoolean(key, value)?.apply()
    }

    /**
     * Float のプリファレンス値を取得します。
     * @param context Context
     * @param prefName 設定ファイル名
     * @param key キー
     * @param def デフォルト値
     */
    @JvmStatic
    fun getFloat(context: Context?, prefName: String, key: String, def: Float = 0f): Float {
        return getFloat(getSharedPreferences(context, prefName), key, def)
    }

    /**
     * Float のプリファレンス値を取得します。
     * @param preferences SharedPreferences
     * @param key キー
     * @param def デフォルト値
     */
    @JvmStatic
    fun getFloat(preferences: SharedPreferences?, key: String, def: Float = 0f): Float {
        // Unlike the Boolean, Int, Long and String getters, a null preferences falls back to def
        // here, so getFloat(null, key, 1.5f) gives 1.5f.
        return preferences?.getFloat(key, def) ?: def
    }

    /**
     * Float のプリファレンス値を保存します。
     * @param context Context
     * @param prefName 設定ファイル名
     * @param key キー
     * @param value 値
     */
    @JvmStatic
    fun setFloat(context: Context?, prefName: String, key: String, value: Float) {
        setFloat(getSharedPreferences(context, prefName), key, value)
    }

    /**
     * Float のプリファレンス値を保存します。
     * @param preferences SharedPreferences
     * @param key キー
     * @param value 値
     */
    @JvmStatic
    fun setFloat(preferences: SharedPreferences?, key: String, value: Float) {
        preferences?.edit()?.putFloat(key, value)?.apply()
    }

    /**
     * Int のプリファレンス値を取得します。
     * @param context Context
     * @param prefName 設定ファイル名
     * @param key キー
     * @param def デフォルト値
     */
    @JvmStatic
    fun getInt(context: Context?, prefName: String, key: String, def: Int = 0): Int {
        return getInt(getSharedPreferences(context, prefName), key, def)
    }

    /**
     * Int のプリファレンス値を取得します。
     * @param preferences SharedPreferences
     * @param key キー
     * @param def デフォルト値
     */
    @JvmStatic
    fun getInt(preferences: SharedPreferences?, key: String, def: Int = 0): Int {
        // def applies when preferences is null or the key is absent.
        return preferences?.getInt(key, def) ?: def
    }

    /**
     * Int のプリファレンス値を保存します。
     * @param context Context
     * @param prefName 設定ファイル名
     * @param key キー
     * @param value 値
     */
    @JvmStatic
    fun setInt(context: Context?, prefName: String, key: String, value: Int) {
        setInt(getSharedPreferences(context, prefName), key, value)
    }

    /**
     * Int のプリファレンス値を保存します。
     * @param preferences SharedPreferences
     * @param key キー
     * @param value 値
     */
    @JvmStatic
    fun setInt(preferences: SharedPreferences?, key: String, value: Int) {
        preferences?.edit()?.putInt(key, value)?.apply()
    }

    /**
     * Long のプリファレンス値を取得します。
     * @param context Context
     * @param prefName 設定ファイル名
     * @param key キー
     * @param def デフォルト値
     */
    @JvmStatic
    fun getLong(context: Context?, prefName: String, key: String, def: Long = 0L): Long {
        return getLong(getSharedPreferences(context, prefName), key, def)
    }

    /**
     * Long のプリファレンス値を取得します。
     * @param preferences SharedPreferences
     * @param key キー
     * @param def デフォルト値
     */
    @JvmStatic
    fun getLong(preferences: SharedPreferences?, key: String, def: Long = 0L): Long {
        // def applies when preferences is null or the key is absent.
        return preferences?.getLong(key, def) ?: def
    }

    /**
     * Long のプリファレンス値を保存します。
     * @param context Context
     * @param prefName 設定ファイル名
     * @param key キー
     * @param value 値
     */
    @JvmStatic
    fun setLong(context: Context?, prefName: String, key: String, value: Long) {
        setLong(getSharedPreferences(context, prefName), key, value)
    }

    /**
     * Long のプリファレンス値を保存します。
     * @param preferences SharedPreferences
     * @param key キー
     * @param value 値
     */
    @JvmStatic
    fun setLong(preferences: SharedPreferences?, key: String, value: Long) {
        preferences?.edit()?.putLong(key, value)?.apply()
    }

    /**
     * String のプリファレンス値を取得します。
     * @param context Context
     * @param prefName 設定ファイル名
     * @param key キー
     * @param defaultValue デフォルト値
     */
    @JvmStatic
    fun getString(context: Context?, prefName: String, key: String, defaultValue: String = ""): String {
        return getString(getSharedPreferences(context, prefName), key, defaultValue)
    }

    /**
     * String のプリファレンス値を取得します。
     * @param preferences SharedPreferences
     * @param key キー
     * @param defaultValue デフォルト値
     */
    @JvmStatic
    fun getString(preferences: SharedPreferences?, key: String, defaultValue: String = ""): String {
        // defaultValue applies when preferences is null or the key is absent.
        return preferences?.getString(key, defaultValue) ?: defaultValue
    }

    /**
     * String のプリファレンス値を保存します。
     * @param context Context
     * @param prefName 設定ファイル名
     * @param key キー
     * @param value 値
     */
    @JvmStatic
    fun setString(context: Context?, prefName: String, key: String, value: String) {
        setString(getSharedPreferences(context, prefName), key, value)
    }

    /**
     * String のプリファレンス値を保存します。
     * @param preferences SharedPreferences
     * @param key キー
     * @param value 値
     */
    @JvmStatic
    fun setString(preferences: SharedPreferences?, key: String, value: String) {
        preferences?.edit()?.putString(key, value)?.apply()
    }
}
