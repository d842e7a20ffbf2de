/*
 * Splash flags that start out loading, with no privacy prompt and no navigation.
 */
package com.elvevik.freepsytest.viewmodel

data class SplashUiState(
    val isLoading: Boolean = true,
    val needShowPrivacy: Boolean = false,
    val navigateToHome: Boolean = false
)
