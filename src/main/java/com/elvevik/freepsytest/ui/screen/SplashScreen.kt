/*
 * Shows the launch image full screen and, while the view model's state asks for it, a consent
 * dialog for the user agreement and the privacy policy. It leaves for home when that state says
 * to. State flows in from the view model's uiState, the dialog's agree and decline buttons report
 * back to the view model, and the two link buttons open the agreements through the platform URI
 * handler.
 */
package com.elvevik.freepsytest.ui.screen

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalUriHandler
import androidx.compose.ui.res.painterResource
import androidx.lifecycle.viewmodel.compose.viewModel
import com.elvevik.freepsytest.R
import com.elvevik.freepsytest.util.Constants
import com.elvevik.freepsytest.viewmodel.SplashViewModel

@Composable
fun SplashScreen(
    onNavigateToHome: () -> Unit,
    viewModel: SplashViewModel = viewModel()
) {
    val uiState by viewModel.uiState.collectAsState()
    val uriHandler = LocalUriHandler.current

    // Keyed on the flag, so the effect runs again whenever it changes. When the flag is true, the
    // view model is told through onNavigated first, and only then does the caller switch screens.
    LaunchedEffect(uiState.navigateToHome) {
        if (uiState.navigateToHome) {
            viewModel.onNavigated()
            onNavigateToHome()
        }
    }

    // Drawn before the dialog, so the dialog appears over it. Crop keeps the aspect ratio and
    // fills the whole screen, cutting off what overflows instead of leaving bars.
    Image(
        painter = painterResource(id = R.mipmap.qidong_190820),
        contentDescription = null,
        modifier = Modifier.fillMaxSize(),
        contentScale = ContentScale.Crop
    )

    // The dialog cannot be dismissed from outside; only its two buttons decide.
    if (uiState.needShowPrivacy) {
        AlertDialog(
            onDismissRequest = { },
            title = { Text("用户协议和隐私政策") },
            text = {
                Column {
                    Text("请您阅读并同意《用户协议》和《隐私政策》后再使用本应用。")
                    TextButton(onClick = { uriHandler.openUri(Constants.URL_USER_AGREEMENT) }) {
                        Text("《用户协议》")
                    }
                    TextButton(onClick = { uriHandler.openUri(Constants.URL_PRIVACY_AGREEMENT) }) {
                        Text("《隐私政策》")
                    }
                }
            },
            confirmButton = {
                TextButton(onClick = { viewModel.onPrivacyAgreed() }) {
                    // StartTest expects agreeing to store consent and reach home, and declining to
                    // end the process.
                    Text("同意")
                }
            },
            dismissButton = {
                TextButton(onClick = { viewModel.onPrivacyCancel() }) {
                    Text("不同意")
                }
            }
        )
    }
}
