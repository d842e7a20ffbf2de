/*
 * Persists a privacy-consent flag and version-check results in one Preferences DataStore named
 * "settings". The two Flow properties re-emit whenever stored values change, while the suspend
 * getters read a single snapshot through first(). Writes go through edit, which applies its whole
 * block as one transaction.
 */
package com.elvevik.freepsytest.util

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.datastore.preferences.preferencesDataStore
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map

/**
 * The delegate keeps one DataStore for this file name, so every PreferenceManager reads and writes
 * the same stored values.
 */
val Context.dataStore: DataStore<Preferences> by preferencesDataStore(name = "settings")

class PreferenceManager(private val context: Context) {
    private object Keys {
        val PRIVACY_AGREED = booleanPreferencesKey(Constants.KEY_PRIVACY_AGREED)
        val VERSION_STATUS = stringPreferencesKey(Constants.KEY_VERSION_STATUS)
        val APK_DOWNLOAD_URL = stringPreferencesKey(Constants.KEY_APK_DOWNLOAD_URL)
        val ELVEVIK_APK_VERSION = stringPreferencesKey(Constants.KEY_ELVEVIK_APK_VERSION)
    }

    // A missing key maps to false, so a fresh install reads as not agreed.
    val isPrivacyAgreed: Flow<Boolean> = context.dataStore.data.map { preferences ->
        preferences[Keys.PRIVACY_AGREED] ?: false
    }

    val versionStatus: Flow<String> = context.dataStore.data.map { preferences ->
        preferences[Keys.VERSION_STATUS] ?: ""
    }

    // Only ever stores true; nothing in this class clears the flag again.
    suspend fun setPrivacyAgreed() {
        context.dataStore.edit { preferences ->
            preferences[Keys.PRIVACY_AGREED] = true
        }
    }

    suspend fun saveVersionInfo(status: String, downloadUrl: String, showVersion: String) {
        // All three values are written in one edit, so readers never see a new status paired with
        // an older download URL.
        context.dataStore.edit { preferences ->
            preferences[Keys.VERSION_STATUS] = status
            preferences[Keys.APK_DOWNLOAD_URL] = downloadUrl
            preferences[Keys.ELVEVIK_APK_VERSION] = showVersion
        }
    }

    // Returns an empty string until saveVersionInfo has run once.
    suspend fun getVersionStatus(): String {
        val preferences = context.dataStore.data.first()
        return preferences[Keys.VERSION_STATUS] ?: ""
    }

    suspend fun getDownloadUrl(): String {
        val preferences = context.dataStore.data.first()
        return preferences[Keys.APK_DOWNLOAD_URL] ?: ""
    }

    suspend fun isPrivacyAgreedSync(): Boolean {
        val preferences = context.dataStore.data.first()
        return preferences[Keys.PRIVACY_AGREED] ?: false
    }
}
