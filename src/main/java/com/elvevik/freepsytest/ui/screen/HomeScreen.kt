/*
 * Builds the main questionnaire screen: a top bar with back, about and share actions, an optional
 * download banner, a bottom tab bar, and a web view showing the URL of the selected tab. All
 * displayed state comes from HomeViewModel's uiState, and every user action goes back to the view
 * model, whose next emitted state triggers recomposition. The web view reports whether it can go
 * back, and the view model uses that to decide whether the top-bar back arrow appears. The update
 * dialog and share sheet are drawn after the Scaffold, on top of it, whenever their flags in
 * uiState are set.
 */
package com.elvevik.freepsytest.ui.screen

import androidx.activity.compose.LocalOnBackPressedDispatcherOwner
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Share
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CenterAlignedTopAppBar
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.NavigationBar
import androidx.compose.material3.NavigationBarItem
import androidx.compose.material3.NavigationBarItemDefaults
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.elvevik.freepsytest.R
import com.elvevik.freepsytest.ui.component.PsychTestWebView
import com.elvevik.freepsytest.ui.component.ShareSheet
import com.elvevik.freepsytest.ui.component.UpdateDialog
import com.elvevik.freepsytest.ui.theme.MainYellow
import com.elvevik.freepsytest.util.Constants
import com.elvevik.freepsytest.viewmodel.HomeViewModel

/**
 * The caller handles navigation through the two lambdas. By default the view model is the one
 * scoped to the current ViewModelStoreOwner, so the same instance survives recomposition and
 * configuration changes. onNavigateToWebView is not invoked anywhere in this function.
 */
@Composable
fun HomeScreen(
    onNavigateToAbout: () -> Unit,
    onNavigateToWebView: (String, String) -> Unit,
    viewModel: HomeViewModel = viewModel()
) {
    // Collecting without an initial value means uiState is a StateFlow. Each new emission
    // recomposes the parts of the screen that read it.
    val uiState by viewModel.uiState.collectAsState()
    val context = LocalContext.current
    // This is null when no OnBackPressedDispatcherOwner is provided, and the back button then does
    // nothing when clicked.
    val backDispatcher = LocalOnBackPressedDispatcherOwner.current?.onBackPressedDispatcher

    Scaffold(
        topBar = {
            Column {
                CenterAlignedTopAppBar(
                    title = { Text(text = "问卷") },
                    navigationIcon = {
                        if (uiState.canGoBack) {
                            // Dispatches a normal system back press, so the callbacks registered
                            // on the dispatcher, or the activity's default handling, decide what
                            // happens. The button only exists while the web view has reported it
                            // can go back.
                            IconButton(onClick = { backDispatcher?.onBackPressed() }) {
                                Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "返回")
                            }
                        }
                    },
                    actions = {
                        TextButton(
                            onClick = onNavigateToAbout,
                            modifier = Modifier.padding(end = 0.dp)
                        ) {
                            Text("关于")
                        }
                        IconButton(onClick = { viewModel.showShareSheet(uiState.shareUrl) }) {
                            // The share action passes uiState.shareUrl to the view model, while
                            // the sheet shown below receives getTabUrl().
                            Icon(Icons.Filled.Share, contentDescription = "分享")
                        }
                    },
                    colors = TopAppBarDefaults.centerAlignedTopAppBarColors(
                        containerColor = Color.White
                    )
                )
                HorizontalDivider()

                // The banner sits inside the topBar column, so when shown it enlarges the top
                // inset and pushes the web view down instead of covering it.
                if (uiState.showDownloadBanner) {
                    // Modifier order matters here: background and clickable come before padding,
                    // so the tinted area and the click target both include the 16/12 dp padding.
                    // Tapping anywhere in the row or on its button opens the same update dialog.
                    Row(
                        modifier = Modifier
                            .fillMaxWidth()
                            .background(Color(0xFFFDF6E8))
                            .clickable { viewModel.showUpdateDialog() }
                            .padding(horizontal = 16.dp, vertical = 12.dp),
                        verticalAlignment = Alignment.CenterVertically,
                        horizontalArrangement = Arrangement.Start
                    ) {
                        Image(
                            painter = painterResource(id = R.mipmap.ic_launcher),
                            contentDescription = "给力心理",
                            modifier = Modifier
                                .size(44.dp)
                                .clip(RoundedCornerShape(10.dp))
                        )
                        Spacer(Modifier.width(12.dp))
                        // weight(1f) gives the text column all the width left after the 44 dp
                        // image, the 12 dp spacer and the button. The button therefore stays at
                        // the right edge, and long text wraps instead of pushing the button off.
                        Column(modifier = Modifier.weight(1f)) {
                            Text(
                                "给力心理",
                                color = Color(0xFF333333),
                                fontSize = 16.sp,
                                fontWeight = FontWeight.Bold
                            )
                            Spacer(Modifier.height(2.dp))
                            Text(
                                "专业心理咨询平台 · 专家在线解读",
                                color = Color(0xFF999999),
                                fontSize = 13.sp
                            )
                        }
                        Button(
                            onClick = { viewModel.showUpdateDialog() },
                            shape = RoundedCornerShape(20.dp),
                            colors = ButtonDefaults.buttonColors(
                                containerColor = MainYellow
                            ),
                            contentPadding = PaddingValues(horizontal = 20.dp, vertical = 6.dp)
                        ) {
                            Text("下载", color = Color(0xFF1A1A1A))
                        }
                    }
                }
            }
        },
        bottomBar = {
            Column {
                HorizontalDivider()
                NavigationBar(containerColor = Color.White) {
                    // Each pair holds the (unselected, selected) images for one tab, in tab order.
                    // The list is rebuilt on every recomposition of the bar.
                    val icons = listOf(
                        Pair(R.mipmap.tab_main_bottom_major_1, R.mipmap.tab_main_bottom_major_2),
                        Pair(R.mipmap.tab_main_bottom_occupation_1, R.mipmap.tab_main_bottom_occupation_2),
                        Pair(R.mipmap.tab_main_bottom_interest_1, R.mipmap.tab_main_bottom_interest_2),
                        Pair(R.mipmap.tab_main_bottom_love_1, R.mipmap.tab_main_bottom_love_2),
                    )
                    // TAB_NAMES drives the tabs and indexes into icons, so it must have no more
                    // than four entries, or icons[index] throws IndexOutOfBoundsException. For
                    // example, index 2 uses the interest pair and shows its _2 image only while
                    // currentTab == 2.
                    Constants.TAB_NAMES.forEachIndexed { index, name ->
                        val (unselected, selected) = icons[index]
                        // Icon tints the painter with the item's content color, so the chosen
                        // bitmap is recolored MainYellow when selected and gray otherwise. The
                        // white indicator blends into the white bar.
                        NavigationBarItem(
                            selected = uiState.currentTab == index,
                            onClick = { viewModel.onTabSelected(index) },
                            icon = {
                                Icon(
                                    painter = painterResource(
                                        id = if (uiState.currentTab == index) selected else unselected
                                    ),
                                    contentDescription = name,
                                    modifier = Modifier.size(24.dp)
                                )
                            },
                            label = {
                                Text(
                                    text = name,
                                    fontSize = 11.sp,
                                    textAlign = TextAlign.Center
                                )
                            },
                            colors = NavigationBarItemDefaults.colors(
                                selectedIconColor = MainYellow,
                                selectedTextColor = MainYellow,
                                indicatorColor = Color.White,
                                unselectedIconColor = Color.Gray,
                                unselectedTextColor = Color.Gray
                            )
                        )
                    }
                }
            }
        }
    ) { paddingValues ->
        Box(
            modifier = Modifier.padding(paddingValues),
            contentAlignment = Alignment.TopStart
        ) {
            // This is read during composition, so the URL is recomputed whenever a uiState change,
            // such as a new currentTab, recomposes this content. Switching tabs therefore hands
            // PsychTestWebView a new url.
            val tabUrl = viewModel.getTabUrl()
            // onCanGoBack passes the web view's history state to the view model, and that state
            // shows or hides the back arrow in the top bar.
            PsychTestWebView(
                url = tabUrl,
                onCanGoBack = { viewModel.onWebViewCanGoBack(it) }
            )
        }
    }

    // Update Dialog
    if (uiState.showUpdateDialog) {
        // This is declared after the Scaffold, so the dialog draws over the whole screen.
        // Dismissing it clears the flag through the view model, and the dialog is removed on the
        // next recomposition.
        UpdateDialog(
            onDismiss = { viewModel.dismissUpdateDialog() }
        )
    }

    // Share Sheet
    if (uiState.showShareSheet) {
        // The sheet is given the current tab URL from getTabUrl(). It is removed once
        // dismissShareSheet updates uiState.
        ShareSheet(
            url = viewModel.getTabUrl(),
            onDismiss = { viewModel.dismissShareSheet() }
        )
    }
}
