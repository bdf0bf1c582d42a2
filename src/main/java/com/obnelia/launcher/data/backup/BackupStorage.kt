package com.obnelia.launcher.data.backup

import android.content.ContentResolver
import android.content.Context
import android.net.Uri
import androidx.documentfile.provider.DocumentFile
import dagger.hilt.android.qualifiers.ApplicationContext
import java.io.InputStream
import java.io.OutputStream
import javax.inject.Inject
import javax.inject.Singleton

/**
 * Gestión de almacenamiento de backups usando DocumentFile
 */
@Singleton
class BackupStorage @Inject constructor(
    @ApplicationContext private val context: Context
) {
    private val contentResolver: ContentResolver = context.contentResolver

    companion object {
        private const val BACKUP_FOLDER_NAME = "Backups"
        private const val BACKUP_EXTENSION = ".retrobackup"
        private const val BACKUP_MIME_TYPE = "application/octet-stream"
    }

    /**
     * Obtiene o crea la carpeta de Backups en la raíz de Assets
     */
    fun getBackupFolder(assetsBasePath: String): DocumentFile? {
        // A malformed path yields null instead of an exception, so callers treat it like a missing
        // folder.
        val baseUri = try {
            Uri.parse(assetsBasePath)
        } catch (e: Throwable) {
            return null
        }

        val baseFolder = DocumentFile.fromTreeUri(context, baseUri) ?: return null

        // Buscar carpeta Backups existente
        val existingFolder = baseFolder.findFile(BACKUP_FOLDER_NAME)
        
        // Only a directory is reused; a plain file with this name leads to createDirectory, which
        // may return null.
        return if (existingFolder?.isDirectory == true) {
            existingFolder
        } else {
            // Crear carpeta si no existe
            baseFolder.createDirectory(BACKUP_FOLDER_NAME)
        }
    }

    /**
     * Crea un archivo vacío en la carpeta de Backups
     */
    fun createBackupFile(assetsBasePath: String, fileName: String): DocumentFile? {
        val backupFolder = getBackupFolder(assetsBasePath) ?: return null
        // listBackupFiles only finds this file if fileName ends with .retrobackup.
        return backupFolder.createFile(BACKUP_MIME_TYPE, fileName)
    }

    /**
     * Lista todos los archivos de backup en la carpeta
     */
    fun listBackupFiles(assetsBasePath: String): List<BackupFileInfo> {
        val backupFolder = getBackupFolder(assetsBasePath) ?: return emptyList()

        // A zero date or size from the provider becomes null; undated files sort last, newest
        // first.
        return backupFolder.listFiles()
            .filter { file ->
                file.isFile && file.name?.endsWith(BACKUP_EXTENSION, ignoreCase = true) == true
            }
            .map { file ->
                BackupFileInfo(
                    name = file.name ?: "",
                    uri = file.uri.toString(),
                    lastModified = file.lastModified().takeIf { it > 0 },
                    sizeBytes = file.length().takeIf { it > 0 }
                )
            }
            .sortedByDescending { it.lastModified ?: 0L }
    }

    /**
     * Elimina backups antiguos manteniendo solo los más recientes
     */
    fun cleanupOldBackups(assetsBasePath: String, keepCount: Int) {
        val files = listBackupFiles(assetsBasePath)
        if (files.size > keepCount) {
            // Relies on newest-first order: five files with keepCount 3 delete the two oldest or
            // undated. A negative keepCount makes drop throw.
            files.drop(keepCount).forEach { fileInfo ->
                // Saltar entradas cuya URI no se pueda interpretar
                val uri = runCatching { Uri.parse(fileInfo.uri) }.getOrNull() ?: return@forEach
                val docFile = DocumentFile.fromSingleUri(context, uri)
                docFile?.delete()
            }
        }
    }

    /**
     * Obtiene un InputStream para leer el archivo
     */
    fun openInputStream(uri: Uri): InputStream? {
        // Null when the provider cannot open the URI; the caller must close the stream.
        return contentResolver.openInputStream(uri)
    }

    /**
     * Obtiene un OutputStream para escribir en el archivo
     */
    fun openOutputStream(uri: Uri): OutputStream? {
        return contentResolver.openOutputStream(uri)
    }
}
