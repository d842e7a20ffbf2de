/*
 * Opens the app-store listing for one fixed package id, picking the store app from the device's
 * manufacturer and brand strings. openAppStore tries that store first, and any exception hands
 * control to openFallback. openFallback offers a web download page through a chooser, then tries
 * the default store package for the same listing, and silently ignores a final failure.
 */
package com.elvevik.freepsytest.util

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build

object StoreUtils {

    fun openAppStore(context: Context) {
        try {
            val pkg = getStorePackage()
            val intent = Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.example.android.full.user"))
            if (pkg != null) intent.setPackage(pkg)
            // NEW_TASK is needed when the context is not an Activity, such as an application
            // context, or startActivity throws and the fallback runs.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            // The intent is pinned to one store package, so a device without that app throws
            // ActivityNotFoundException here and falls back.
            context.startActivity(intent)
        } catch (_: Exception) {
            openFallback(context)
        }
    }

    fun openFallback(context: Context) {
        try {
            val intent = Intent(Intent.ACTION_VIEW, Uri.parse("https://m.download.example/down/"))
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            // Wrapping the intent in a chooser lets the user pick the app even when several can
            // open the link.
            context.startActivity(Intent.createChooser(intent, "请选择浏览器"))
        } catch (_: Exception) {
            try {
                val intent = Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.example.android.full.user"))
                intent.setPackage("com.tencent.android.qqdownloader")
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                context.startActivity(intent)
            } catch (_: Exception) {}
        }
    }

    /**
     * Matches are substring checks on the lowercased strings, and the first true branch wins: a
     * brand of "Redmi" becomes "redmi" and gets the second package. A device matching no branch
     * gets the same package the fallback's last step uses.
     */
    private fun getStorePackage(): String? {
        val manufacturer = Build.MANUFACTURER.lowercase()
        val brand = Build.BRAND.lowercase()
        return when {
            isHarmonyOS() || manufacturer.contains("honor") ||
                manufacturer.contains("huawei") ||
                brand.contains("huawei") || brand.contains("honor") -> "com.huawei.appmarket"
            manufacturer.contains("xiaomi") || brand.contains("xiaomi") || brand.contains("redmi") -> "com.xiaomi.market"
            manufacturer.contains("vivo") || brand.contains("vivo") -> "com.bbk.appstore"
            manufacturer.contains("oppo") || brand.contains("oppo") || brand.contains("oneplus") -> "com.oppo.market"
            manufacturer.contains("meizu") || brand.contains("meizu") -> "com.meizu.mstore"
            brand.contains("samsung") -> "com.sec.android.app.samsungapps"
            else -> "com.tencent.android.qqdownloader"
        }
    }

    /**
     * Calls a static vendor method by reflection, so the receiver passed to invoke is ignored. A
     * missing class or method, or any other exception, yields false.
     */
    private fun isHarmonyOS(): Boolean {
        return try {
            val clazz = Class.forName("com.huawei.system.BuildEx")
            val method = clazz.getMethod("getOsBrand")
            method.invoke(clazz)?.toString() == "harmony"
        } catch (_: Exception) {
            false
        }
    }
}
