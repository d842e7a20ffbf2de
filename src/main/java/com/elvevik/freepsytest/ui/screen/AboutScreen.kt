/*
 * Builds an about page in Jetpack Compose with a centered top bar and back arrow, then a
 * scrollable column. The column holds the app icon, a list of rows and a grey text block. The list
 * shows the version, two documents opened through the URI handler, and a consent-revocation entry.
 * Each row is drawn by the private AboutRow helper, which becomes clickable and gets a trailing
 * arrow only when given an onClick. The revocation row sets a remembered flag that shows a
 * confirmation dialog. Confirming wipes two stored preference files and ends the app's own
 * process.
 */
package com.elvevik.freepsytest.ui.screen

import android.content.Context
import android.os.Process
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBackIosNew
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalUriHandler
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage
import com.elvevik.freepsytest.BuildConfig
import com.elvevik.freepsytest.R
import java.io.File

@Composable
fun AboutScreen(onBack: () -> Unit) {
    val context = LocalContext.current
    val uriHandler = LocalUriHandler.current
    // Held with remember rather than rememberSaveable, so an open dialog closes if the activity is
    // recreated, for example on rotation.
    var showRevokeDialog by remember { mutableStateOf(false) }

    // Column wraps the bar so the divider sits under it inside the topBar slot, and the content
    // padding accounts for both.
    Scaffold(
        topBar = {
            Column {
                TopAppBar(
                    title = { Text("关于我们", fontSize = 16.sp, modifier = Modifier.fillMaxWidth(), textAlign = TextAlign.Center) },
                    navigationIcon = {
                        IconButton(onClick = onBack) {
                            Icon(Icons.Default.ArrowBackIosNew, "返回", tint = Color(0xFF495269), modifier = Modifier.size(16.dp))
                        }
                    },
                    colors = TopAppBarDefaults.topAppBarColors(containerColor = Color.White)
                )
                HorizontalDivider()
            }
        }
    ) { paddingValues ->
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(paddingValues)
                .verticalScroll(rememberScrollState()),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Spacer(modifier = Modifier.height(30.dp))

            // AsyncImage is given a resource id as its model, so the launcher icon is loaded
            // through the same image pipeline as a remote image would be.
            AsyncImage(
                model = R.mipmap.ic_launcher_1,
                contentDescription = "logo",
                modifier = Modifier.size(60.dp),
                contentScale = ContentScale.Fit
            )

            Spacer(modifier = Modifier.height(40.dp))

            // 列表
            HorizontalDivider()
            // Gets only right text and no onClick, so the row is not clickable and shows no arrow;
            // a VERSION_NAME of 1.2 displays as V1.2.
            AboutRow("版本号", "V${BuildConfig.VERSION_NAME}")
            HorizontalDivider()
            // Passing only onClick leaves the right side empty but adds the arrow, marking the row
            // as tappable.
            AboutRow("《用户协议》", onClick = { uriHandler.openUri("https://app.example/xieyi/yh_cs.html") })
            HorizontalDivider()
            AboutRow("《隐私政策》", onClick = { uriHandler.openUri("https://app.example/xieyi/yszc_cs.html") })
            HorizontalDivider()
            // Only raises the flag; the dialog itself is drawn after the Scaffold, further down.
            AboutRow("撤回同意隐私政策", onClick = { showRevokeDialog = true })
            HorizontalDivider()

            Spacer(modifier = Modifier.height(20.dp))

            // 关于我们
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .background(Color(0xFFF2F2F2))
                    .padding(start = 20.dp, end = 20.dp, top = 20.dp, bottom = 40.dp),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                Text(
                    "关于我们",
                    color = Color(0xFF999999),
                    fontSize = 14.sp,
                    fontWeight = FontWeight.Bold
                )
                Spacer(modifier = Modifier.height(8.dp))
                Text(
                    "APP由示例科技有限公司开发，公司致力于为用户提供优秀的心理学产品。此款心理测试APP以免费方式供大家使用。",
                    color = Color(0xFF999999),
                    fontSize = 14.sp,
                    lineHeight = 22.sp
                )
                Spacer(modifier = Modifier.height(12.dp))
                Text(
                    "联系电话：0000-00000000",
                    color = Color(0xFF999999),
                    fontSize = 14.sp
                )
            }
        }
    }

    // Declared outside the Scaffold so the dialog appears in its own window above the whole
    // screen, whatever the scroll position.
    if (showRevokeDialog) {
        // Tapping outside the dialog or pressing back clears the flag through onDismissRequest,
        // the same as the cancel button.
        AlertDialog(
            onDismissRequest = { showRevokeDialog = false },
            title = { Text("撤回同意隐私政策") },
            text = { Text("撤回同意后，您需要重新选择才能继续使用本应用") },
            confirmButton = {
                TextButton(onClick = {
                    showRevokeDialog = false
                    val prefsFile = File(context.filesDir, "datastore/settings.preferences_pb")
                    prefsFile.delete()
                    // 清除 SharedPreferences
                    context.getSharedPreferences("freepsytest_prefs_preferences", Context.MODE_PRIVATE).edit().clear().commit()
                    Process.killProcess(Process.myPid())
                }) {
                    // Confirm first hides the dialog, then deletes the preferences file that
                    // DataStore keeps under filesDir/datastore. A missing file only makes delete
                    // return false, which is ignored. SharedPreferences is cleared with commit,
                    // which writes synchronously, so the change is on disk before killProcess ends
                    // the app. An apply call would write in the background and could be lost when
                    // the process dies.
                    Text("确定")
                }
            },
            dismissButton = {
                TextButton(onClick = { showRevokeDialog = false }) {
                    Text("取消")
                }
            }
        )
    }
}

/**
 * Both right and onClick default to null, so a row can show a label alone, a value, an arrow, or
 * both.
 */
@Composable
private fun AboutRow(left: String, right: String? = null, onClick: (() -> Unit)? = null) {
    // clickable is applied before height and padding, so the touch area and ripple cover the full
    // 45dp row including its side padding.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .then(if (onClick != null) Modifier.clickable(onClick = onClick) else Modifier)
            .height(45.dp)
            .padding(start = 20.dp, end = 16.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.Start
    ) {
        Text(left, color = Color(0xFF333333), fontSize = 14.sp)
        // The weighted spacer takes all free width, pushing the value text and arrow to the end of
        // the row.
        Spacer(modifier = Modifier.weight(1f))
        if (right != null) {
            Text(right, color = Color(0xFF666666), fontSize = 14.sp)
        }
        if (onClick != null) {
            // Adds the 4dp gap before the arrow only when the arrow is shown.
            Spacer(modifier = Modifier.width(4.dp))
            Icon(
                painter = painterResource(R.mipmap.ic_wodejiantou_0217),
                contentDescription = null,
                modifier = Modifier.size(16.dp),
                tint = Color(0xFFCCCCCC)
            )
        }
    }
}
