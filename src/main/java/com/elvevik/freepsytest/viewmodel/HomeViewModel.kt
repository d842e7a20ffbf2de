/*
 * Keeps home-screen state in one StateFlow and changes it only by copying the current HomeUiState
 * with a field or two altered. UI events call the small setter methods, while a preference flow
 * collected from init drives the download banner.
 */
package com.elvevik.freepsytest.viewmodel

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.elvevik.freepsytest.util.Constants
import com.elvevik.freepsytest.util.PreferenceManager
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

class HomeViewModel(application: Application) : AndroidViewModel(application) {

    private val preferenceManager = PreferenceManager(application)

    private val _uiState = MutableStateFlow(HomeUiState())
    val uiState: StateFlow<HomeUiState> = _uiState.asStateFlow()

    init {
        viewModelScope.launch {
            // The collector runs in viewModelScope until the ViewModel is cleared. Only "-1" or
            // "1" shows the banner, and any other value hides it.
            preferenceManager.versionStatus.collect { vs ->
                _uiState.value = _uiState.value.copy(
                    showDownloadBanner = vs == "-1" || vs == "1"
                )
            }
        }
    }

    fun onTabSelected(tab: Int) {
        _uiState.value = _uiState.value.copy(currentTab = tab)
    }

    fun onWebViewCanGoBack(canGoBack: Boolean) {
        _uiState.value = _uiState.value.copy(canGoBack = canGoBack)
    }

    fun showUpdateDialog() {
        _uiState.value = _uiState.value.copy(showUpdateDialog = true)
    }

    fun dismissUpdateDialog() {
        _uiState.value = _uiState.value.copy(showUpdateDialog = false)
    }

    fun showShareSheet(url: String) {
        _uiState.value = _uiState.value.copy(showShareSheet = true, shareUrl = url)
    }

    /**
     * shareUrl is kept after dismissal, and the next showShareSheet overwrites it.
     */
    fun dismissShareSheet() {
        _uiState.value = _uiState.value.copy(showShareSheet = false)
    }

    /**
     * coerceIn clamps the tab index, so tab -1 reads entry 0 and any tab past the end reads the
     * last entry, which avoids an index exception.
     */
    fun getTabUrl(): String = "${Constants.TAB_URLS[_uiState.value.currentTab.coerceIn(0, Constants.TAB_URLS.lastIndex)]}&fid=${Constants.FID}&version=${Constants.APP_VERSION}"
}
