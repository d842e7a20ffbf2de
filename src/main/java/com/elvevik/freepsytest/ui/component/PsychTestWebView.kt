package com.elvevik.freepsytest.ui.component

import android.annotation.SuppressLint
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.activity.compose.BackHandler
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.viewinterop.AndroidView

/**
 * The test pages are web apps, so JavaScript and DOM storage are on, and their links stay in this
 * view. While the page has history, the system back key goes back in it instead of leaving the app.
 */
@SuppressLint("SetJavaScriptEnabled")
@Composable
fun PsychTestWebView(url: String, onCanGoBack: (Boolean) -> Unit) {
    val currentOnCanGoBack by rememberUpdatedState(onCanGoBack)
    var webView by remember { mutableStateOf<WebView?>(null) }
    var canGoBack by remember { mutableStateOf(false) }

    BackHandler(enabled = canGoBack) { webView?.goBack() }

    AndroidView(
        factory = { context ->
            WebView(context).apply {
                settings.javaScriptEnabled = true
                settings.domStorageEnabled = true
                webViewClient = object : WebViewClient() {
                    override fun doUpdateVisitedHistory(view: WebView, url: String?, isReload: Boolean) {
                        canGoBack = view.canGoBack()
                        currentOnCanGoBack(canGoBack)
                    }
                }
                webView = this
            }
        },
        modifier = Modifier.fillMaxSize(),
        // A new tab's URL is loaded once; recomposing with the same URL keeps the page.
        update = { view ->
            if (view.tag != url) {
                view.tag = url
                view.loadUrl(url)
            }
        }
    )
}
