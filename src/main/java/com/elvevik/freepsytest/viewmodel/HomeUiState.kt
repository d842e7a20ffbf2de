/*
 * Immutable snapshot of the home screen that HomeViewModel replaces through copy().
 */
package com.elvevik.freepsytest.viewmodel

data class HomeUiState(
    val currentTab: Int = 0,
    val showDownloadBanner: Boolean = false,
    val canGoBack: Boolean = false,
    val showUpdateDialog: Boolean = false,
    val showShareSheet: Boolean = false,
    val shareUrl: String = ""
)
