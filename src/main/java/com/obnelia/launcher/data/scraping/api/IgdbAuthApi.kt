package com.obnelia.launcher.data.scraping.api

import com.obnelia.launcher.data.scraping.models.IgdbTokenResponse
import retrofit2.http.POST
import retrofit2.http.Query

/**
 * Twitch OAuth endpoint that issues the IGDB app access token (client-credentials grant).
 */
interface IgdbAuthApi {

    @POST("token")
    suspend fun getToken(
        @Query("client_id") clientId: String,
        @Query("client_secret") clientSecret: String,
        @Query("grant_type") grantType: String = "client_credentials"
    ): IgdbTokenResponse
}
