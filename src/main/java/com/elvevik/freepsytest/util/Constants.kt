/*
 * Holds fixed app identifiers, web page addresses, SharedPreferences key names, and the four
 * test-category tab labels with their page URLs. TAB_NAMES and TAB_URLS are parallel lists, so the
 * same index pairs a label with its URL; adding, removing or reordering a tab means changing both
 * lists in step.
 */
package com.elvevik.freepsytest.util

object Constants {
    const val FID = "20010002"
    const val MAIN_APP_PACKAGE = "com.geilixinli.android.full.user"
    const val APP_VERSION = "3.0.6"
    const val SHARE_MSG = "给力心理测试"

    // URLs
    const val URL_APK_DOWNLOAD = "https://m.psytest.example/down/"
    const val URL_PRIVACY_AGREEMENT = "https://api.psytest.example/xieyi/yszc_cs.html"
    const val URL_USER_AGREEMENT = "https://api.psytest.example/xieyi/yh_cs.html"
    const val URL_ELVEVIK_PRIVACY = "https://m.psytest.example/xieyi/yszc.html"
    const val URL_PERMISSION = "https://m.psytest.example/xieyi/quanxian.html"
    /**
     * All four tab URLs share one path and appname; the last three add a type parameter of 3, 4 or
     * 5, and the first has none.
     */
    const val URL_TAB_MAJOR = "https://m.psytest.example/xlcs/?appname=mfxlcs"
    const val URL_TAB_OCCUPATION = "https://m.psytest.example/xlcs/?type=3&appname=mfxlcs"
    const val URL_TAB_INTEREST = "https://m.psytest.example/xlcs/?type=4&appname=mfxlcs"
    const val URL_TAB_LOVE = "https://m.psytest.example/xlcs/?type=5&appname=mfxlcs"

    // Base URL
    const val BASE_URL = "https://api.psytest.example/cgibinother/"

    // SharedPreferences keys
    const val KEY_PRIVACY_AGREED = "privacy_agreed"
    /**
     * These strings are the names that values are stored under, so renaming one makes values saved
     * under the old name unreachable.
     */
    const val KEY_VERSION_STATUS = "version_status"
    const val KEY_APK_DOWNLOAD_URL = "apk_download_url"
    const val KEY_ELVEVIK_APK_VERSION = "elvevik_apk_version"

    /**
     * The order of these labels in TAB_NAMES, not here, sets the tab order.
     */
    const val TAB_MAJOR = "专业测试"
    const val TAB_OCCUPATION = "职业测试"
    const val TAB_INTEREST = "趣味测试"
    const val TAB_LOVE = "爱情测试"

    // Tab names
    val TAB_NAMES = listOf(TAB_MAJOR, TAB_OCCUPATION, TAB_INTEREST, TAB_LOVE)

    // Tab URLs, in the same order as TAB_NAMES
    val TAB_URLS = listOf(
        URL_TAB_MAJOR,
        URL_TAB_OCCUPATION,
        URL_TAB_INTEREST,
        URL_TAB_LOVE
    )
}
