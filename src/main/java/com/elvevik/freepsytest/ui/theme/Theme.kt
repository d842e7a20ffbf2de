/*
 * Supplies the app's Material 3 theme: one fixed light color scheme built around MainYellow,
 * applied to any composable content wrapped in FreepsyTestTheme.
 */
package com.elvevik.freepsytest.ui.theme

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

// 主题主色 #F5C344
val MainYellow = Color(0xFFF5C344)

/**
 * Primary and its container share the same yellow, so both take white text; backgrounds and
 * surfaces are white with dark gray text.
 */
private val LightColorScheme = lightColorScheme(
    primary = MainYellow,
    onPrimary = Color.White,
    primaryContainer = MainYellow,
    background = Color.White,
    onBackground = Color(0xFF333333),
    surface = Color.White,
    onSurface = Color(0xFF333333)
)

@Composable
fun FreepsyTestTheme(content: @Composable () -> Unit) {
    // No dark scheme is defined here, so these light colors apply whatever the system setting.
    MaterialTheme(
        colorScheme = LightColorScheme,
        content = content
    )
}
