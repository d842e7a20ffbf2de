/*
 * Robolectric tests of the version check. Each test points the app at a local HTTP server through
 * the system property that AppRepository reads, launches the app, and checks what was stored and
 * whether the download banner shows. Server processes are tracked and destroyed after each test.
 * The property is cleared, so later launches fall back to launchApp's closed port. Two tests skip
 * the network and seed the stored version info directly to exercise the update dialog and the
 * store it opens.
 */
package com.elvevik.freepsytest

import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ResolveInfo
import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.elvevik.freepsytest.util.Constants
import com.elvevik.freepsytest.util.PreferenceManager
import com.sun.net.httpserver.HttpServer
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowBuild
import java.net.InetSocketAddress
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

/** Jobs 4 and 8: the version check against a server on this machine, the banner and UpdateDialog. */
@RunWith(AndroidJUnit4::class)
class VersionCheckTest {
    @get:Rule
    val compose = createEmptyComposeRule()

    /**
     * Child Java processes started by serveLatestVersion. Each one is destroyed in tearDown, which
     * JUnit runs even when the test fails.
     */
    private val servers = mutableListOf<java.lang.Process>()
    private val prefs = PreferenceManager(app)

    @After
    fun tearDown() {
        servers.forEach { it.destroy() }
        System.clearProperty(BASE_URL_SETTING)
    }

    /**
     * Each call starts a new server on a free port and repoints the app. AppRepository reads the
     * property when it is constructed, so the property must be set before launchApp.
     */
    private fun serveLatestVersion(latest: String) {
        val (server, baseUrl) = startVersionServer(latest, "http://127.0.0.1/freepsytest.apk")
        servers += server
        System.setProperty(BASE_URL_SETTING, baseUrl)
    }

    /**
     * Waits for compose to go idle, then returns the stored status and download URL, in that
     * order.
     */
    private fun stored(): List<String> {
        compose.waitForIdle()
        return runBlocking { listOf(prefs.getVersionStatus(), prefs.getDownloadUrl()) }
    }

    @Test
    fun anOlderAppVersionShowsTheDownloadBannerAndAnUpToDateOneHidesIt() {
        storeConsent(true)
        serveLatestVersion("3.0.7")
        launchApp().use {
            compose.waitForText("下载")
            // The server answers status 1 when the asked version is older than 3.0.7. That status
            // and the served download URL are what must end up stored.
            assertEquals(listOf("1", "http://127.0.0.1/freepsytest.apk"), stored())
        }

        // Serving the app's own version makes the server answer 0. waitUntil polls the store,
        // because the banner's absence alone could pass before any answer arrives.
        serveLatestVersion(Constants.APP_VERSION)
        launchApp()
        compose.waitUntil(10_000) { stored()[0] == "0" }
        compose.onAllNodesWithText("下载").assertCountEquals(0)
    }

    @Test
    fun aFailedCallOrAnotherMsgStoresNothingAndTheAppGoesOn() {
        // Nothing listens on this port of this machine.
        System.setProperty(BASE_URL_SETTING, "http://127.0.0.1:9/")
        // Consent is stored after the property is set, but either order works, since the property
        // is read only at launch.
        storeConsent(true)
        launchApp().use {
            compose.waitForText(Constants.TAB_MAJOR)
            // The sleep gives the failed call time to finish before checking that both stored
            // values are still empty.
            Thread.sleep(500)
            assertEquals(listOf("", ""), stored())
        }

        // The latch proves the request reached this server, so an empty store is due to the msg
        // and not to an unanswered call.
        val answered = CountDownLatch(1)
        val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        server.createContext("/") { exchange ->
            val body = """{"msg":"busy","data":{"versionStatus":"1","glxlDownUrl":"u","showVersion":"9"}}""".toByteArray()
            exchange.sendResponseHeaders(200, body.size.toLong())
            exchange.responseBody.use { it.write(body) }
            answered.countDown()
        }
        server.start()
        try {
            System.setProperty(BASE_URL_SETTING, "http://127.0.0.1:${server.address.port}/")
            launchApp()
            compose.waitForText(Constants.TAB_MAJOR)
            assertEquals(true, answered.await(10, TimeUnit.SECONDS))
            Thread.sleep(500)
            assertEquals(listOf("", ""), stored())
            compose.onAllNodesWithText("下载").assertCountEquals(0)
        } finally {
            // Stopped in finally, so the port is freed even when an assertion fails.
            server.stop(0)
        }
    }

    @Test
    fun theBannerOpensUpdateDialogWhoseStoreButtonPicksTheMakersStore() {
        storeConsent(true)
        // Seeding skips the network. The banner is expected for status -1 here, as well as for 1
        // in the other test.
        runBlocking { prefs.saveVersionInfo("-1", "http://127.0.0.1/freepsytest.apk", "3.0.7") }
        // The manufacturer picks the store; for Xiaomi, a market URI aimed at that maker's store
        // package is expected.
        ShadowBuild.setManufacturer("Xiaomi")
        launchApp()
        compose.waitForText("下载")

        compose.onNodeWithText("下载").performClick()
        compose.onNodeWithText("立即去应用市场").performClick()
        val market = nextStartedIntent()!!
        assertEquals("market", market.data?.scheme)
        assertEquals("com.xiaomi.market", market.`package`)
        // This button must close the dialog; the absent title confirms it.
        compose.onNodeWithText("稍后再说").performClick()
        compose.onAllNodesWithText("版本更新").assertCountEquals(0)

        // The banner row opens it too; a maker that StoreUtils does not know gets the Tencent store.
        ShadowBuild.setManufacturer("Fairphone")
        // Brand is set along with manufacturer, so the fallback is reached whichever of the two
        // the store lookup reads.
        ShadowBuild.setBrand("Fairphone")
        // Clicking the app name on the banner opens the same dialog as the download button.
        compose.onNodeWithText("给力心理").performClick()
        compose.onNodeWithText("立即去应用市场").performClick()
        assertEquals("com.tencent.android.qqdownloader", nextStartedIntent()?.`package`)
    }

    @Test
    fun aStoreThatIsNotInstalledFallsBackToTheBrowserChooser() {
        storeConsent(true)
        runBlocking { prefs.saveVersionInfo("1", "http://127.0.0.1/freepsytest.apk", "3.0.7") }
        // Only a chooser can be started: the vendor store is not installed.
        shadowOf(app).checkActivities(true)
        val chooser = ResolveInfo().apply { activityInfo = ActivityInfo().apply { packageName = "android"; name = "Chooser" } }
        shadowOf(app.packageManager).addResolveInfoForIntent(Intent(Intent.ACTION_CHOOSER), chooser)
        launchApp()
        compose.waitForText("下载")

        compose.onNodeWithText("下载").performClick()
        compose.onNodeWithText("立即去应用市场").performClick()
        val started = nextStartedIntent()!!
        assertEquals(Intent.ACTION_CHOOSER, started.action)
        // The fallback chooser wraps an https intent; only the scheme is checked, not the full
        // URL.
        assertEquals("https", started.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)?.data?.scheme)
    }
}
