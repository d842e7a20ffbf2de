/*
 * Runs the splash screen's startup decision: on creation it reads privacy consent and either asks
 * the UI to show the privacy dialog or signals navigation home. Agreement, whether already stored
 * or given later through onPrivacyAgreed, also starts a version check that stores its result in
 * preferences. The UI observes uiState and should call onNavigated after acting on the navigation
 * flag.
 */
package com.elvevik.freepsytest.viewmodel

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.elvevik.freepsytest.data.repository.AppRepository
import com.elvevik.freepsytest.util.PreferenceManager
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

class SplashViewModel(
    application: Application
) : AndroidViewModel(application) {

    private val preferenceManager = PreferenceManager(application)
    private val repository = AppRepository()

    private val _uiState = MutableStateFlow(SplashUiState())
    val uiState: StateFlow<SplashUiState> = _uiState.asStateFlow()

    init {
        initialize()
    }

    private fun initialize() {
        viewModelScope.launch {
            // 1. 检查隐私协议
            val isAgreed = try {
                preferenceManager.isPrivacyAgreedSync()
            } catch (e: Exception) {
                false
            }

            if (!isAgreed) {
                _uiState.value = SplashUiState(isLoading = false, needShowPrivacy = true)
            } else {
                // 2. 已同意，后台检查版本
                checkVersionInBackground()
                _uiState.value = SplashUiState(navigateToHome = true)
            }
        }
    }

    fun onPrivacyAgreed() {
        viewModelScope.launch {
            preferenceManager.setPrivacyAgreed()
            checkVersionInBackground()
            _uiState.value = SplashUiState(navigateToHome = true)
        }
    }

    fun onPrivacyCancel() {
        // 退出APP
        android.os.Process.killProcess(android.os.Process.myPid())
    }

    private fun checkVersionInBackground() {
        viewModelScope.launch {
            val result = repository.checkVersion()
            if (result.isSuccess) {
                val response = result.getOrThrow()
                // Failed requests or other messages are silently ignored and leave stored version
                // info unchanged.
                if (response.msg == "success" && response.data != null) {
                    val data = response.data
                    preferenceManager.saveVersionInfo(
                        data.versionStatus,
                        data.glxlDownUrl,
                        data.showVersion
                    )
                }
            }
        }
    }

    fun onNavigated() {
        // Clearing the flag stops the same state from triggering navigation again when it is
        // collected anew.
        _uiState.value = _uiState.value.copy(navigateToHome = false)
    }
}
