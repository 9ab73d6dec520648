package com.syvonix.lib.applet.utils

import android.annotation.SuppressLint
import android.content.Context
import android.content.SharedPreferences
import android.preference.PreferenceManager

import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

/**
 *  Creates an [Any] property delegate that manages a value in [SharedPreferences].
 *
 * @param T An object that will be stored to this preperty.
 * @property context Context used to get SharedPreferences instance.
 * @property name Name of the preference to modify.
 * @property defaultValue  defaultValue is a default value of this property.
 * @property fileName optional The name of the SharedPreferences sharedPreferencesName, by
 * default the property using PreferenceManager.getDefaultSharedPreferences() instead.
 */
internal open class PreferenceProperty<T>(
    val context: Context,
    private val name: String,
    private val defaultValue: T,
    private val fileName: String? = null
) : ReadWriteProperty<Any?, T> {

    /**
     * Resolved on first access, so creating the delegate does not open the preferences file.
     */
    private val preferencesLazy by lazy {
        val fileName = fileName
        if (fileName != null) {
            context.getSharedPreferences(
                fileName, Context.MODE_PRIVATE
            ) ?: PreferenceManager.getDefaultSharedPreferences(context)
        } else {
            PreferenceManager.getDefaultSharedPreferences(context)
        }
    }

    /**
     * The storage type comes from defaultValue's runtime type, not from T; a null default or an
     * unsupported type throws IllegalArgumentException.
     */
    @Suppress("UNCHECKED_CAST")
    override fun getValue(thisRef: Any?, property: KProperty<*>): T = when (defaultValue) {
        is Boolean -> preferences.getBoolean(name, defaultValue)
        is String -> preferences.getString(name, defaultValue)
        is Int -> preferences.getInt(name, defaultValue)
        is Float -> preferences.getFloat(name, defaultValue)
        is Long -> preferences.getLong(name, defaultValue)
        is Set<*> -> preferences.getStringSet(name, defaultValue as MutableSet<String>)
        is List<*> -> {
            // Lists are kept as one comma-joined string and the default list is ignored: a missing
            // key reads as an empty list, empty elements are dropped, and elements containing
            // commas split apart, e.g. ["a","","b"] reads back as ["a","b"].
            preferences.getString(name, "")!!.split(",").filter { it.isNotEmpty() }
        }
        else -> throw IllegalArgumentException("illegal type")
    } as T

    @SuppressLint("CommitPrefEdits")
    override fun setValue(
        thisRef: Any?,
        property: KProperty<*>,
        value: T
    ) {
        val editor = preferences.edit()
        // value is cast to the type of defaultValue; a value of any other type throws
        // ClassCastException.
        when (defaultValue) {
            is Boolean -> editor.putBoolean(name, value as Boolean)
            is String -> editor.putString(name, value as String)
            is Int -> editor.putInt(name, value as Int)
            is Float -> editor.putFloat(name, value as Float)
            is Long -> editor.putLong(name, value as Long)
            is Set<*> -> editor.putStringSet(name, value as MutableSet<String>)
            is List<*> -> {
                editor.putString(name, (value as List<String>).joinToString(","))
            }
            else -> throw IllegalArgumentException("illegal type")
        }
        // apply writes to disk in the background, but a read right after already sees the new
        // value.
        editor.apply()
    }

    private val preferences get() = preferencesLazy
}
