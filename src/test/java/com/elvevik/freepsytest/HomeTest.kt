/*
 * Robolectric tests of the home screen with consent already stored. They check that each tab loads
 * its page into the web view and shows as selected. They check that a back arrow appears once the
 * page has history, and that the arrow and the system back key both call goBack. They also check
 * that sharing sends a chooser carrying the message and the current tab's URL. Every test begins
 * with setUp, which stores consent, launches the activity and waits for the tab row.
 */
package com.elvevik.freepsytest

import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.assertIsNotSelected
import androidx.compose.ui.test.assertIsSelected
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.core.view.children
import androidx.test.core.app.ActivityScenario
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.elvevik.freepsytest.util.Constants
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf

/** Jobs 5, 6 and 7: the test tabs in the web view, going back in it, and sharing. */
@RunWith(AndroidJUnit4::class)
class HomeTest {
    /**
     * Empty rule, because the activity is launched by ActivityScenario in setUp rather than by the
     * rule.
     */
    @get:Rule
    val compose = createEmptyComposeRule()

    private lateinit var scenario: ActivityScenario<MainActivity>

    @Before
    fun setUp() {
        // Consent must be stored before the launch, else the splash dialog stands between the app
        // and home.
        storeConsent(true)
        scenario = launchApp()
        // Waiting for a tab label means the tests start only once home is composed.
        compose.waitForText(Constants.TAB_LOVE)
    }

    private fun webView(): WebView {
        lateinit var found: WebView
        // Depth-first search from the window's decor view. It returns the first WebView in child
        // order, or null if there is none.
        fun find(view: View): WebView? = view as? WebView ?: (view as? ViewGroup)?.children?.firstNotNullOfOrNull(::find)
        // onActivity runs the block on the main thread, where views may be read; the !! fails the
        // test if no WebView exists.
        scenario.onActivity { found = find(it.window.decorView)!! }
        return found
    }

    /**
     * The expected URL for a tab is its base from TAB_URLS plus this fixed fid and version suffix,
     * which must match what the app appends.
     */
    private fun tabUrl(index: Int) = Constants.TAB_URLS[index] + "&fid=20010002&version=3.0.6"

    @Test
    fun eachTabLoadsItsTestPageAndIsMarked() {
        // TAB_MAJOR is expected at index 0, loaded and selected at start. TAB_LOVE is expected at
        // index 3.
        assertEquals(tabUrl(0), shadowOf(webView()).lastLoadedUrl)
        compose.onNodeWithText(Constants.TAB_MAJOR).assertIsSelected()

        compose.onNodeWithText(Constants.TAB_LOVE).performClick()
        compose.onNodeWithText(Constants.TAB_LOVE).assertIsSelected()
        compose.onNodeWithText(Constants.TAB_MAJOR).assertIsNotSelected()
        assertEquals(tabUrl(3), shadowOf(webView()).lastLoadedUrl)
    }

    @Test
    fun backArrowShowsWithHistoryAndItAndTheBackKeyGoBackInTheWebView() {
        val webView = webView()
        // No back arrow is shown before the page has any history.
        compose.onAllNodesWithContentDescription("返回").assertCountEquals(0)
        scenario.onActivity {
            // What the browser engine does after a link in the page is followed.
            shadowOf(webView).setCanGoBack(true)
            // Calling the client's doUpdateVisitedHistory by hand is what sets canGoBack in
            // PsychTestWebView, which both shows the arrow and enables its BackHandler.
            shadowOf(webView).webViewClient.doUpdateVisitedHistory(webView, "https://m.psytest.example/xlcs/1", false)
        }

        compose.onNodeWithContentDescription("返回").performClick()
        // goBackInvocations counts calls on the shadow. The arrow gives 1; the back key, routed
        // through the dispatcher to the enabled BackHandler, brings it to 2.
        assertEquals(1, shadowOf(webView).goBackInvocations)
        scenario.onActivity { it.onBackPressedDispatcher.onBackPressed() }
        assertEquals(2, shadowOf(webView).goBackInvocations)
    }

    @Test
    fun shareSendsTheMessageAndTheCurrentTabUrlAndTheSheetCanBeDismissed() {
        // The interest tab is index 2, so the sheet must show and send that tab's URL, not the
        // first tab's.
        compose.onNodeWithText(Constants.TAB_INTEREST).performClick()
        compose.onNodeWithContentDescription("分享").performClick()
        compose.onNodeWithText(tabUrl(2)).assertExists()
        compose.onNodeWithText("分享链接").performClick()

        // The share button starts a chooser that wraps the ACTION_SEND intent; the inner intent is
        // read back from EXTRA_INTENT.
        val chooser = nextStartedIntent()!!
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        val send = chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
        assertEquals(Intent.ACTION_SEND, send.action)
        assertEquals("text/plain", send.type)
        assertEquals("${Constants.SHARE_MSG} ${tabUrl(2)}", send.getStringExtra(Intent.EXTRA_TEXT))
        // Sharing closes the sheet, and cancel closes it when it is opened again.
        compose.onAllNodesWithText("分享链接").assertCountEquals(0)

        compose.onNodeWithContentDescription("分享").performClick()
        compose.onNodeWithText("取消").performClick()
        compose.onAllNodesWithText("分享链接").assertCountEquals(0)
    }
}
