/*
 * Declares suspending Retrofit calls to TheGamesDB, each passing the API key as a query parameter:
 * a name search, a lookup by game id and a platform image lookup.
 */
package com.obnelia.launcher.data.scraping.api

import com.obnelia.launcher.data.scraping.models.TheGamesDbPlatformImagesResponse
import com.obnelia.launcher.data.scraping.models.TheGamesDbResponse
import retrofit2.http.GET
import retrofit2.http.Query

/**
 * TheGamesDB API interface
 */
interface TheGamesDbApi {
    
    /**
     * The defaults request the publishers, genres and platform fields, plus box art, fanart,
     * banners, screenshots, logos and title screens. A null platformsId, as getPlatformId returns
     * for an unknown name, drops the platform filter.
     */
    @GET("Games/ByGameName")
    suspend fun searchByName(
        @Query("apikey") apiKey: String,
        @Query("name") name: String,
        @Query("fields") fields: String = "publishers,genres,platform",
        @Query("include") include: String = "boxart,fanart,banner,screenshot,clearlogo,titlescreen",
        @Query("filter[platform]") platformsId: Int? = null
    ): TheGamesDbResponse
    
    @GET("Games/ByGameID")
    suspend fun getGameById(
        @Query("apikey") apiKey: String,
        @Query("id") id: String,
        @Query("include") include: String = "boxart,fanart,banner,screenshot,clearlogo,titlescreen",
        @Query("fields") fields: String = "publishers,genres,platform"
    ): TheGamesDbResponse
    
    @GET("Platforms/Images")
    suspend fun getPlatformImages(
        @Query("apikey") apiKey: String,
        @Query("platforms_id") platformsId: String
    ): TheGamesDbPlatformImagesResponse
}
