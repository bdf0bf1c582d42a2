/*
 * Declares suspending Retrofit calls to SteamGridDB: a name search that yields game ids, then
 * per-game lookups for grids, heroes, logos and icons keyed by those ids. Every reply is wrapped
 * in SteamGridDbResponse.
 */
package com.obnelia.launcher.data.scraping.api

import com.obnelia.launcher.data.scraping.models.GameSearchResult
import com.obnelia.launcher.data.scraping.models.GridImage
import com.obnelia.launcher.data.scraping.models.HeroImage
import com.obnelia.launcher.data.scraping.models.IconImage
import com.obnelia.launcher.data.scraping.models.LogoImage
import com.obnelia.launcher.data.scraping.models.SteamGridDbResponse
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.Path
import retrofit2.http.Query

/**
 * SteamGridDB API interface
 */
interface SteamGridDbApi {
    
    /**
     * The search term goes into the URL path. A non-null authHeaderOverride is sent as the
     * Authorization header for this call only, while null leaves the header off.
     */
    @GET("search/autocomplete/{term}")
    suspend fun searchGames(
        @Path("term") searchTerm: String,
        @Header("Authorization") authHeaderOverride: String? = null
    ): SteamGridDbResponse<List<GameSearchResult>>
    
    /**
     * Null dimension or style filters are left out of the query, so the request asks for the
     * game's images without that filter. The same holds for the filters on heroes, logos and
     * icons.
     */
    @GET("grids/game/{gameId}")
    suspend fun getGrids(
        @Path("gameId") gameId: Int,
        @Query("dimensions") dimensions: String? = null,
        @Query("styles") styles: String? = null
    ): SteamGridDbResponse<List<GridImage>>
    
    @GET("heroes/game/{gameId}")
    suspend fun getHeroes(
        @Path("gameId") gameId: Int,
        @Query("dimensions") dimensions: String? = null,
        @Query("styles") styles: String? = null,
        @Query("types") types: String? = null
    ): SteamGridDbResponse<List<HeroImage>>
    
    @GET("logos/game/{gameId}")
    suspend fun getLogos(
        @Path("gameId") gameId: Int,
        @Query("styles") styles: String? = null,
        @Query("types") types: String? = null
    ): SteamGridDbResponse<List<LogoImage>>
    
    @GET("icons/game/{gameId}")
    suspend fun getIcons(
        @Path("gameId") gameId: Int,
        @Query("styles") styles: String? = null
    ): SteamGridDbResponse<List<IconImage>>
}
