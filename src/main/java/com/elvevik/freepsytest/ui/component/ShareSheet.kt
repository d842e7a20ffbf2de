/*
 * Shows a bottom sheet with the link to share, a button that hands it to the system share chooser,
 * and a cancel button.
 */
package com.elvevik.freepsytest.ui.component

import android.content.Intent
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import com.elvevik.freepsytest.util.Constants

/**
 * Shares the link as plain text through the system chooser. Sharing, cancelling and a swipe or
 * outside tap all call onDismiss.
 */
@Composable
fun ShareSheet(url: String, onDismiss: () -> Unit) {
    // Read here because the click lambda below runs outside composition, where a composition local
    // cannot be read.
    val context = LocalContext.current

    ModalBottomSheet(onDismissRequest = onDismiss) {
        Column(modifier = Modifier.padding(start = 24.dp, end = 24.dp, bottom = 24.dp)) {
            Text(text = "分享", style = MaterialTheme.typography.titleMedium)
            Spacer(modifier = Modifier.height(8.dp))
            // The URL is shown in full, so the user sees exactly what the share button will send.
            Text(text = url, style = MaterialTheme.typography.bodySmall)
            Spacer(modifier = Modifier.height(16.dp))
            // The shared text is the fixed message, one space, then the URL. The chooser is
            // started before onDismiss, so the intent has gone out by the time the sheet is asked
            // to close.
            Button(
                onClick = {
                    val intent = Intent(Intent.ACTION_SEND)
                        .setType("text/plain")
                        .putExtra(Intent.EXTRA_TEXT, "${Constants.SHARE_MSG} $url")
                    context.startActivity(Intent.createChooser(intent, "分享到"))
                    onDismiss()
                },
                modifier = Modifier.fillMaxWidth()
            ) {
                Text("分享链接")
            }
            Spacer(modifier = Modifier.height(8.dp))
            // Cancelling starts no intent; it only calls onDismiss.
            OutlinedButton(onClick = onDismiss, modifier = Modifier.fillMaxWidth()) {
                Text("取消")
            }
        }
    }
}
