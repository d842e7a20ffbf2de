/*
 * Declares the version check as one suspending GET on checkversion, with fid and version as query
 * parameters.
 */
package com.elvevik.freepsytest.data.api

import com.elvevik.freepsytest.data.model.VersionResponse
import retrofit2.http.GET
import retrofit2.http.Query

interface VersionApi {
    @GET("checkversion")
    suspend fun checkVersion(
        @Query("fid") fid: String,
        @Query("version") version: String
    ): VersionResponse
}
