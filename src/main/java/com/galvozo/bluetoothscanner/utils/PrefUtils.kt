/*
 * Persists the LE and classic scan filter settings in the app's default SharedPreferences, with
 * one fixed key per setting. Each nullable setter removes its key when given null, so the matching
 * getter falls back to its default: null for names, addresses and data, Config.FILTER_RSSI_MIN for
 * RSSI, and false for the with-name options. Writes use apply(), so getters see the new value at
 * once while the disk write happens in the background. The LE data filter is the only setting that
 * is transformed: it is stored as Base64 text and decoded on read.
 */
package com.galvozo.bluetoothscanner.utils

import android.content.Context
import android.util.Base64

import androidx.preference.PreferenceManager
import com.galvozo.bluetoothscanner.config.Config

object PrefUtils {
    /**
     * Null clears the setting rather than storing it; an empty string is kept as given, so
     * getLeFilterName returns it and not null.
     */
    fun setLeFilterName(context: Context, name: String?) {
        with(PreferenceManager.getDefaultSharedPreferences(context).edit()) {
            if (name != null) {
                putString("prefs_le_filter_name", name).apply()
            } else {
                remove("prefs_le_filter_name").apply()
            }
        }
    }

    fun getLeFilterName(context: Context) = PreferenceManager.getDefaultSharedPreferences(context)
        .getString("prefs_le_filter_name", null)

    fun setLeOptionWithName(context: Context, enable: Boolean) {
        PreferenceManager.getDefaultSharedPreferences(context).edit()
            .putBoolean("prefs_le_option_with_name", enable).apply()
    }

    fun getLeOptionWithName(context: Context) = PreferenceManager.getDefaultSharedPreferences(context)
        .getBoolean("prefs_le_option_with_name", false)

    fun setLeFilterAddress(context: Context, address: String?) {
        with(PreferenceManager.getDefaultSharedPreferences(context).edit()) {
            if (address != null) {
                putString("prefs_le_filter_address", address).apply()
            } else {
                remove("prefs_le_filter_address").apply()
            }
        }
    }

    fun getLeFilterAddress(context: Context) = PreferenceManager.getDefaultSharedPreferences(context)
        .getString("prefs_le_filter_address", null)

    fun setLeFilterRssi(context: Context, rssi: Int?) {
        with(PreferenceManager.getDefaultSharedPreferences(context)) {
            if (rssi != null) {
                edit().putInt("prefs_le_filter_rssi", rssi).apply()
            } else {
                edit().remove("prefs_le_filter_rssi").apply()
            }
        }
    }

    /**
     * With the key absent, including after setLeFilterRssi(null), this returns
     * Config.FILTER_RSSI_MIN instead of null, so a cleared filter reads as that value.
     */
    fun getLeFilterRssi(context: Context) = PreferenceManager.getDefaultSharedPreferences(context)
        .getInt("prefs_le_filter_rssi", Config.FILTER_RSSI_MIN)

    fun setLeFilterData(context: Context, data: ByteArray?) {
        with(PreferenceManager.getDefaultSharedPreferences(context)) {
            if (data != null) {
                // Base64.DEFAULT may insert line breaks; getLeFilterData decodes with the same
                // flag, which accepts them.
                val base64 = Base64.encodeToString(data, Base64.DEFAULT)
                edit().putString("prefs_le_filter_data", base64).apply()
            } else {
                edit().remove("prefs_le_filter_data").apply()
            }
        }
    }

    fun getLeFilterData(context: Context) = PreferenceManager.getDefaultSharedPreferences(context)
        .getString("prefs_le_filter_data", null)?.let {
            val data = Base64.decode(it, Base64.DEFAULT)
            // An empty stored string decodes to an empty array, which is reported as null so that
            // it reads the same as no data filter.
            if (data.isEmpty()) null else data
        }

    /**
     * The classic settings mirror the LE ones under separate keys, so the two scan modes keep
     * independent filters.
     */
    fun setClassicFilterName(context: Context, name: String?) {
        with(PreferenceManager.getDefaultSharedPreferences(context).edit()) {
            if (name != null) {
                putString("prefs_classic_filter_name", name).apply()
            } else {
                remove("prefs_classic_filter_name").apply()
            }
        }
    }

    fun getClassicFilterName(context: Context) = PreferenceManager.getDefaultSharedPreferences(context)
        .getString("prefs_classic_filter_name", null)

    fun setClassicOptionWithName(context: Context, enable: Boolean) {
        PreferenceManager.getDefaultSharedPreferences(context).edit()
            .putBoolean("prefs_classic_option_with_name", enable).apply()
    }

    fun getClassicOptionWithName(context: Context): Boolean =
        PreferenceManager.getDefaultSharedPreferences(context)
            .getBoolean("prefs_classic_option_with_name", false)

    fun setClassicFilterAddress(context: Context, address: String?) {
        with(PreferenceManager.getDefaultSharedPreferences(context).edit()) {
            if (address != null) {
                putString("prefs_classic_filter_address", address).apply()
            } else {
                remove("prefs_classic_filter_address").apply()
            }
        }
    }

    fun getClassicFilterAddress(context: Context) = PreferenceManager.getDefaultSharedPreferences(context)
        .getString("prefs_classic_filter_address", null)
}
