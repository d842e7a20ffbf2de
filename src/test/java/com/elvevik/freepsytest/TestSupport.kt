package com.elvevik.freepsytest

import android.app.Application
import android.content.Intent
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.datastore.preferences.core.edit
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.elvevik.freepsytest.util.PreferenceManager
import com.elvevik.freepsytest.util.dataStore
import kotlinx.coroutines.runBlocking
import org.robolectric.Shadows.shadowOf

// Shared set-up of the job tests: the stored consent, the start, and the version server stand-in.

const val BASE_URL_SETTING = "freepsytest.baseUrl"

val app: Application get() = ApplicationProvider.getApplicationContext()

/** The DataStore is one per class loader, which Robolectric keeps across tests, so each test sets it. */
fun storeConsent(agreed: Boolean) = runBlocking {
    app.dataStore.edit { it.clear() }
    if (agreed) PreferenceManager(app).setPrivacyAgreed()
}

/** Starts the app; its version check asks this machine (a closed port unless a test or -D says else). */
fun launchApp(): ActivityScenario<MainActivity> {
    if (System.getProperty(BASE_URL_SETTING) == null) System.setProperty(BASE_URL_SETTING, "http://127.0.0.1:9/")
    return ActivityScenario.launch(MainActivity::class.java)
}

fun ComposeTestRule.waitForText(text: String) =
    waitUntil(10_000) { onAllNodes(hasText(text)).fetchSemanticsNodes().isNotEmpty() }

fun nextStartedIntent(): Intent? = shadowOf(app).nextStartedActivity

/** Runs stubs/VersionServer.java on a free port of this machine, as README starts it; returns its base URL. */
fun startVersionServer(latest: String, downloadUrl: String): Pair<java.lang.Process, String> {
    val java = System.getProperty("java.home") + "/bin/java"
    val server = ProcessBuilder(java, "stubs/VersionServer.java", "0", latest, downloadUrl).redirectErrorStream(true).start()
    val line = server.inputStream.bufferedReader().readLine() ?: error("the version server did not start")
    return server to line.substringAfter("listening on ")
}
