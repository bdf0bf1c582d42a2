package com.obnelia.launcher.data.entities

import java.util.UUID

/**
 * Plataforma/Consola de videojuegos
 * 
 * Representa una plataforma de juego (PS2, PS3, Switch, etc.)
 */
data class Platform(
    val id: String = UUID.randomUUID().toString(),
    
    val internalName: String,      // "pcsx2_android", "rpcs3", "yuzu", "citra_android"
    val displayName: String,       // "PlayStation 2", "PlayStation 3", "Nintendo Switch"
    val colorHex: String,          // "#003791"
    val iconIdentifier: String? = null, // Nombre del drawable o URL
    val order: Int,                // Orden de visualización en la UI
    val createdAt: Long = System.currentTimeMillis(),
    
    // Overrides de UI para visualización de carátula
    val aspectRatio: Float? = null,         // Override manual: 1=cuadrada, 1.4167 (17:12)=carta DVD, 1.5=carta DVD Grande
    val overlayUri: String? = null,         // URI/Ruta persistente al PNG superior
    val overlayMaskUri: String? = null,     // URI/Ruta de la máscara (portada) opcional
    val overlayEnabled: Boolean = false,    // true si la plataforma activa la imagen superior
    val overlayScaleX: Float = 1.0f,        // Factor de escala horizontal del overlay para esta plataforma (1.0 = normal)
    val overlayScaleY: Float = 1.0f,        // Factor de escala vertical del overlay (independiente de X)
    val overlayOffsetX: Float = 0.0f,       // Ajuste de posición horizontal
    val overlayOffsetY: Float = 0.0f,       // Ajuste de posición vertical
    val overlayMaskRoundness: Float = 0.0f,  // Redondeo de la máscara individual
    
    /** Giro 3D para esta plataforma */
    val overlaySpinEnabled: Boolean = false,
    val overlaySpinOverlayEnabled: Boolean = false,
    
    /** Preserva la proporción de la imagen del overlay */
    val overlayPreserveAspectRatio: Boolean = true,
    /** Rellena los márgenes de una imagen que no ocupa todo el cuadrado con un desenfoque de sí misma */
    val overlayBlurFillEnabled: Boolean = false,
    
    /** Modo de encuadre del overlay */
    val overlayFitMode: String? = null,
    
    /** Override manual de Aspect Ratio por plataforma */
    val overlayAspectRatio: Float? = null,
    
    /** Aspect Ratio original de la imagen del overlay */
    val overlayCoverAspectRatio: Float? = null,


    /** Imagen de fondo personalizada (URI local persistente) */
    val backgroundImageUri: String? = null,
    /** Logo de la plataforma para mostrar opcionalmente sobre la carátula */
    val logoUri: String? = null,
    /** Icono de la plataforma para mostrar opcionalmente sobre la carátula */
    val iconUri: String? = null,
    /** Música de fondo de la plataforma */
    val backgroundMusicUri: String? = null,
    
    /** Estilo de animación del lanzador */
    val launchAnimationStyle: String? = null,
    
    /** Video local de intro al seleccionar la plataforma */
    val introVideoUri: String? = null,
    
    /** Si la portada de la plataforma gira sola en el lobby */
    val coverSpinEnabled: Boolean = false,
    
    /** Si la plataforma es de aplicaciones Android nativas */
    val isNativeAndroid: Boolean = false,
    
    /** Visibilidad de la plataforma en la matriz principal */
    val isVisible: Boolean = true,

    /** Si la plataforma escanea subdirectorios de su ruta configurada */
    val includeSubfolders: Boolean = true,
    /** Preferencia de visualización; null = sin override */
    val displayPreference: String? = null,
    
    /** Si la plataforma es personalizada por el usuario en lugar de estar pre-instalada */
    val isCustom: Boolean = false,
    /** Extensiones personalizadas para plataformas custom (una por línea, sin puntos. Ej: iso, bin, chd) */
    val customExtensions: String? = null,
    /** Extensiones excluidas (una por línea, sin puntos. Ej: smc, img, chd) */
    val excludedExtensions: String? = null,
    
    /**
     * Identificador de sistema en la API de ScreenScraper.
     * NULL = no soportado por ScreenScraper.
     */
    val screenScraperSystemId: Int? = null
) {
    // Entries in SUBFOLDER_SCAN_EXCLUDED_PLATFORMS must be written in lowercase, because they are
    // compared against lowercased names. An entry with capital letters would never match.
    companion object {
        // Plataformas que por defecto no escanean subdirectorios
        val SUBFOLDER_SCAN_EXCLUDED_PLATFORMS = setOf("switch")

        /**
         * Gives the starting value for includeSubfolders from the platform's internal name. The
         * constructor default for includeSubfolders is a plain true and never calls this, so code
         * that creates a Platform must pass the result in itself.
         */
        fun defaultIncludeSubfolders(internalName: String): Boolean {
            // The name is lowercased before the lookup, so "Switch", "SWITCH" and "switch" all
            // return false, while "rpcs3" or an empty name returns true. Kotlin's lowercase()
            // ignores the device locale, so the match does not change with the user's language.
            return internalName.lowercase() !in SUBFOLDER_SCAN_EXCLUDED_PLATFORMS
        }
    }
}
