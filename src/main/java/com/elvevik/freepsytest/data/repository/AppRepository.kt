package com.elvevik.freepsytest.data.repository

import com.elvevik.freepsytest.data.api.VersionApi
import com.elvevik.freepsytest.data.model.VersionResponse
import com.elvevik.freepsytest.util.Constants
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

class AppRepository {
    /**
     * The JVM system property freepsytest.baseUrl, when set, points the version check at another
     * server (such as the stand-in in stubs/).
     */
    private val api = Retrofit.Builder()
        .baseUrl(System.getProperty("freepsytest.baseUrl") ?: Constants.BASE_URL)
        .addConverterFactory(GsonConverterFactory.create())
        .build()
        .create(VersionApi::class.java)

    // Never throws: a failed request or an unreadable answer is a failed Result.
    suspend fun checkVersion(): Result<VersionResponse> = try {
        Result.success(api.checkVersion(Constants.FID, Constants.APP_VERSION))
    } catch (e: Exception) {
        Result.failure(e)
    }
}
