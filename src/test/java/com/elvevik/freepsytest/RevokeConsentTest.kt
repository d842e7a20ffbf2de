package com.elvevik.freepsytest

import android.os.Process
import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.ext.junit.runners.AndroidJUnit4
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.shadows.ShadowProcess
import java.io.File

/**
 * Job 10. Alone in its class, which surefire runs in a JVM of its own: the DataStore singleton keeps
 * the files folder of the test that first used it, and Robolectric gives each test another.
 */
@RunWith(AndroidJUnit4::class)
class RevokeConsentTest {
    @get:Rule
    val compose = createEmptyComposeRule()

    @Test
    fun revokingConsentDeletesTheStoredPreferencesAndEndsTheProcess() {
        storeConsent(true)
        val prefs = File(app.filesDir, "datastore/settings.preferences_pb")
        assertTrue(prefs.exists())
        launchApp()
        compose.waitForText("关于")
        compose.onNodeWithText("关于").performClick()

        compose.onNodeWithText("撤回同意隐私政策").performClick()
        compose.onNodeWithText("取消").performClick()
        compose.onAllNodesWithText("撤回同意隐私政策").assertCountEquals(1)
        assertTrue(prefs.exists())
        assertFalse(ShadowProcess.wasKilled(Process.myPid()))

        compose.onNodeWithText("撤回同意隐私政策").performClick()
        compose.onNodeWithText("确定").performClick()
        assertFalse(prefs.exists())
        assertTrue(ShadowProcess.wasKilled(Process.myPid()))
    }
}
