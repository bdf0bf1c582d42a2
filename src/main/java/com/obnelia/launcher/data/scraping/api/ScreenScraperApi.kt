/*
 * Declares suspending Retrofit GET calls to ScreenScraper: a game lookup by ROM, a lookup by game
 * id, a system list, a name search and user info. Every call carries the developer and user
 * credentials as query parameters. The output parameter defaults to json so the declared response
 * types can be decoded.
 */
package com.obnelia.launcher.data.scraping.api

import com.obnelia.launcher.data.scraping.models.ScreenScraperGameResponse
import com.obnelia.launcher.data.scraping.models.ScreenScraperSearchResponse
import com.obnelia.launcher.data.scraping.models.ScreenScraperSystemsListResponse
import retrofit2.http.GET
import retrofit2.http.Query

/**
 * ScreenScraper.fr API interface
 */
interface ScreenScraperApi {
    
    /**
     * Looks up one ROM by file name and system id. Retrofit leaves null checksums and a null size
     * out of the URL, so callers send only the hashes they have.
     */
    @GET("jeuInfos.php")
    suspend fun getGameInfo(
        @Query("devid") devid: String,
        @Query("devpassword") devpassword: String,
        @Query("softname") softname: String,
        @Query("ssid") ssid: String,
        @Query("sspassword") sspassword: String,
        @Query("output") output: String = "json",
        @Query("romnom") romnom: String,
        @Query("systemeid") systemeid: Int,
        @Query("romtype") romType: String = "rom",
        @Query("crc") crc: String? = null,
        @Query("md5") md5: String? = null,
        @Query("sha1") sha1: String? = null,
        @Query("romtaille") romtaille: Long? = null
    ): ScreenScraperGameResponse
    
    /**
     * Uses the same endpoint as getGameInfo, but keys the lookup by a ScreenScraper game id
     * instead of ROM name and system.
     */
    @GET("jeuInfos.php")
    suspend fun getGameInfoById(
        @Query("devid") devid: String,
        @Query("devpassword") devpassword: String,
        @Query("softname") softname: String,
        @Query("ssid") ssid: String,
        @Query("sspassword") sspassword: String,
        @Query("output") output: String = "json",
        @Query("gameid") gameId: Int
    ): ScreenScraperGameResponse
    
    @GET("systemesListe.php")
    suspend fun getSystemsList(
        @Query("devid") devId: String,
        @Query("devpassword") devPassword: String,
        @Query("softname") softName: String,
        @Query("ssid") ssId: String,
        @Query("sspassword") ssPassword: String,
        @Query("output") output: String = "json"
    ): ScreenScraperSystemsListResponse
    
    /**
     * The romnom argument is sent as the recherche parameter, and a null systemeid drops the
     * system filter from the request.
     */
    @GET("jeuRecherche.php")
    suspend fun searchGame(
        @Query("devid") devid: String,
        @Query("devpassword") devpassword: String,
        @Query("softname") softname: String,
        @Query("ssid") ssid: String,
        @Query("sspassword") sspassword: String,
        @Query("output") output: String = "json",
        @Query("recherche") romnom: String,
        @Query("systemeid") systemeid: Int? = null
    ): ScreenScraperSearchResponse
    
    /**
     * Takes only the credential and output parameters, and decodes the reply into the same
     * response type as the game lookups.
     */
    @GET("ssuserInfos.php")
    suspend fun getUserInfo(
        @Query("devid") devid: String,
        @Query("devpassword") devpassword: String,
        @Query("softname") softname: String,
        @Query("ssid") ssid: String,
        @Query("sspassword") sspassword: String,
        @Query("output") output: String = "json"
    ): ScreenScraperGameResponse
}
