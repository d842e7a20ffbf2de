/*
 * Shows a modal update prompt as a full-width card with a title, a developer blurb whose two
 * bracketed titles open web pages, a button that hands off to StoreUtils.openAppStore, and a
 * button that closes the dialog. The dialog keeps no visibility state of its own. The caller
 * decides when it is shown and hides it through onDismiss, which both the outlined button and any
 * dismiss request invoke. The annotated text and the click handlers are remembered, so
 * recomposition reuses them.
 */
package com.elvevik.freepsytest.ui.component

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.ClickableText
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalUriHandler
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import com.elvevik.freepsytest.util.StoreUtils

@Composable
fun UpdateDialog(onDismiss: () -> Unit) {
    // Context and uri handler are read here because composition locals can only be read in
    // composable scope, not inside the click lambdas below.
    val context = LocalContext.current
    val uriHandler = LocalUriHandler.current

    val primaryColor = MaterialTheme.colorScheme.primary
    // Keyed on primaryColor so the link spans pick up a theme colour change; a cache without that
    // key would keep drawing the links in the old colour.
    val policyText = remember(primaryColor) {
        buildAnnotatedString {
            append("开发者：示例工作室")
            append("\n")
            append("暖阳是一款专业心理咨询App，汇聚全国心理专家为您提供情绪压力、亲子关系、婚恋情感等全方位心理健康服务。")
            append("\n\n")

            // Each link is bracketed by push and pop, so the "url" annotation covers exactly the
            // styled title characters; without the pop it would also cover every character
            // appended afterwards.
            pushStringAnnotation(tag = "url", annotation = "https://m.psyapp.example/xieyi/quanxian.html")
            withStyle(style = SpanStyle(color = primaryColor, textDecoration = TextDecoration.Underline)) {
                append("《暖阳权限列表》")
            }
            pop()

            append("\n")

            pushStringAnnotation(tag = "url", annotation = "https://m.psyapp.example/xieyi/yszc.html")
            withStyle(style = SpanStyle(color = primaryColor, textDecoration = TextDecoration.Underline)) {
                append("《暖阳隐私政策》")
            }
            pop()
        }
    }

    // Turning off usePlatformDefaultWidth lets the card's fillMaxWidth span the window instead of
    // the platform's default dialog width.
    Dialog(
        onDismissRequest = onDismiss,
        properties = DialogProperties(
            usePlatformDefaultWidth = false
        )
    ) {
        Card(
            modifier = Modifier
                .fillMaxWidth(),
            shape = RoundedCornerShape(12.dp),
            colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.surface),
            elevation = CardDefaults.cardElevation(defaultElevation = 8.dp)
        ) {
            Column(
                modifier = Modifier.padding(24.dp),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                // 标题
                Text(
                    text = "版本更新",
                    style = MaterialTheme.typography.titleMedium,
                    color = MaterialTheme.colorScheme.onSurface
                )

                Spacer(modifier = Modifier.height(12.dp))

                // 点击带 "url" 标注的文字时打开对应地址
                val onClick: (Int) -> Unit = remember(policyText, uriHandler) {
                    { offset: Int ->
                        policyText.getStringAnnotations(
                            tag = "url",
                            start = offset,
                            end = offset
                        )
                            .firstOrNull()
                            ?.let { string ->
                                uriHandler.openUri(string.item)
                            }
                    }
                }

                // On a tap, onClick passes the same offset as start and end, so it only finds
                // annotations whose range contains the tapped character. A tap on the plain blurb
                // finds none and does nothing.
                ClickableText(
                    text = policyText,
                    style = MaterialTheme.typography.bodyMedium,
                    onClick = onClick
                )

                Spacer(modifier = Modifier.height(20.dp))

                // Tapping this button opens the store but leaves the dialog on screen, since only
                // onDismiss closes it.
                val openStore = remember(context) {
                    {
                        StoreUtils.openAppStore(context)
                    }
                }

                Button(
                    onClick = openStore,
                    modifier = Modifier.fillMaxWidth()
                ) {
                    Text("立即去应用市场")
                }

                Spacer(modifier = Modifier.height(8.dp))

                // Shares onDismiss with onDismissRequest, so a back press, an outside tap and this
                // button all end the dialog the same way.
                OutlinedButton(
                    onClick = onDismiss,
                    modifier = Modifier.fillMaxWidth()
                ) {
                    Text("稍后再说")
                }

            }
        }
    }
}
