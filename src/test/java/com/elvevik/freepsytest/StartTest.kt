/*
 * Robolectric tests of the start path. They cover the consent dialog on first launch with its two
 * agreement links, and agreeing, which stores consent so later launches skip the dialog. They
 * cover declining, which kills the process, and the about screen with its version, a link and two
 * ways back home. Each test sets the stored consent itself before launching.
 */
package com.elvevik.freepsytest

import android.content.Intent
import android.os.Process
import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.elvevik.freepsytest.util.Constants
import com.elvevik.freepsytest.util.PreferenceManager
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.shadows.ShadowProcess

/** Jobs 1, 2, 3 and 9: consent, and the way to Home and About. */
@RunWith(AndroidJUnit4::class)
class StartTest {
    @get:Rule
    val compose = createEmptyComposeRule()

    @Test
    fun firstLaunchAsksForConsentWithBothAgreementLinks() {
        storeConsent(false)
        launchApp()
        compose.waitForText("同意")
        compose.onNodeWithText("不同意").assertIsDisplayed()

        compose.onNodeWithText("《用户协议》").performClick()
        // Each link click starts a view intent; nextStartedIntent takes it off the shadow
        // application's list, so each click is read exactly once.
        assertEquals(Constants.URL_USER_AGREEMENT, nextStartedIntent()?.data.toString())
        compose.onNodeWithText("《隐私政策》").performClick()
        val intent = nextStartedIntent()!!
        assertEquals(Intent.ACTION_VIEW, intent.action)
        assertEquals(Constants.URL_PRIVACY_AGREEMENT, intent.data.toString())
    }

    @Test
    fun agreeingStoresConsentAndGoesHomeAndLaterLaunchesSkipTheDialog() {
        storeConsent(false)
        // use closes the first scenario, so the second launch is a fresh activity that must read
        // the stored consent.
        launchApp().use {
            compose.waitForText("同意")
            compose.onNodeWithText("同意").performClick()
            compose.waitForText(Constants.TAB_LOVE)
            // Reads the store directly, so this check does not depend on what the UI shows.
            assertTrue(runBlocking { PreferenceManager(app).isPrivacyAgreedSync() })
        }

        launchApp()
        compose.waitForText(Constants.TAB_MAJOR)
        compose.onAllNodesWithText("同意").assertCountEquals(0)
    }

    @Test
    fun decliningEndsTheProcess() {
        storeConsent(false)
        launchApp()
        compose.waitForText("不同意")
        compose.onNodeWithText("不同意").performClick()
        // ShadowProcess records the kill instead of ending the JVM, so the test can assert it.
        assertTrue(ShadowProcess.wasKilled(Process.myPid()))
    }

    @Test
    fun aboutShowsVersionOpensLinksAndReturnsHomeByArrowAndBackKey() {
        storeConsent(true)
        val scenario = launchApp()
        compose.waitForText("关于")
        compose.onNodeWithText("关于").performClick()
        // The version text and the agreement URL are fixed strings here, so changing either in the
        // app means changing this test.
        compose.onNodeWithText("V3.0.7").assertIsDisplayed()
        compose.onNodeWithText("《用户协议》").performClick()
        assertEquals("https://app.example/xieyi/yh_cs.html", nextStartedIntent()?.data.toString())

        compose.onNodeWithContentDescription("返回").performClick()
        compose.onNodeWithText(Constants.TAB_MAJOR).assertIsDisplayed()

        compose.onNodeWithText("关于").performClick()
        compose.onNodeWithText("V3.0.7").assertIsDisplayed()
        // The system back key reaches the about screen's BackHandler through the dispatcher and
        // must return home just as the arrow does.
        scenario.onActivity { it.onBackPressedDispatcher.onBackPressed() }
        compose.onNodeWithText(Constants.TAB_MAJOR).assertIsDisplayed()
        compose.onAllNodesWithText("V3.0.7").assertCountEquals(0)
    }
}
