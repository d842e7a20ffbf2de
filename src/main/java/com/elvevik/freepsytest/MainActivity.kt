/*
 * Hosts the whole UI in one Compose tree and switches between the splash, home and about screens
 * by a string held in saveable state, so the shown screen survives activity recreation. Splash
 * moves to home when it asks to. Home opens web links through the platform URI handler and drops
 * the callback's second argument. About returns home by its arrow or by the system back key.
 */
package com.elvevik.freepsytest

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.BackHandler
import androidx.activity.compose.setContent
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.platform.LocalUriHandler
import com.elvevik.freepsytest.ui.screen.AboutScreen
import com.elvevik.freepsytest.ui.screen.HomeScreen
import com.elvevik.freepsytest.ui.screen.SplashScreen
import com.elvevik.freepsytest.ui.theme.FreepsyTestTheme

class MainActivity : ComponentActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContent {
            FreepsyTestTheme {
                // splash -> home <-> about; the view models are scoped to this activity.
                var screen by rememberSaveable { mutableStateOf("splash") }
                val uriHandler = LocalUriHandler.current
                when (screen) {
                    "splash" -> SplashScreen(onNavigateToHome = { screen = "home" })
                    "home" -> HomeScreen(
                        onNavigateToAbout = { screen = "about" },
                        onNavigateToWebView = { url, _ -> uriHandler.openUri(url) }
                    )
                    else -> {
                        // Without this handler the back key on about would leave the activity
                        // instead of returning home; any screen value other than splash and home
                        // lands in this branch.
                        BackHandler { screen = "home" }
                        AboutScreen(onBack = { screen = "home" })
                    }
                }
            }
        }
    }
}
