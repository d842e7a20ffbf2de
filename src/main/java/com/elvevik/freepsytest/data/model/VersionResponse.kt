package com.elvevik.freepsytest.data.model

/**
 * The version server's answer; data is absent unless msg is "success".
 */
data class VersionResponse(
    val msg: String,
    val data: VersionData?
)

data class VersionData(
    val versionStatus: String,
    val glxlDownUrl: String,
    val showVersion: String
)
