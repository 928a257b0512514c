/*
 * Implements IDataPersistence with plain files under the app's external files folder. A source URI
 * maps to a file by its last path segment alone, so saveSource, getSource and getSourceByUri agree
 * on the location. A source counts as stored as soon as that file exists.
 */
package com.aldenor.orpheodroidcontroller.persistence.files

import android.content.Context
import android.net.Uri
import com.aldenor.orpheodroidcontroller.persistence.IDataPersistence
import com.aldenor.orpheodroidcontroller.persistence.PersistenceHandler
import com.aldenor.orpheodroidmodel.SourceDB
import com.aldenor.orpheodroidmodel.tourml.Asset
import java.io.File
import java.io.InputStream
import java.util.zip.ZipInputStream

/**
 * Sources stored as files in the app's external files folder: `assets/<file name>`; a zip is also
 * unpacked to `zips/<name without .zip>/`.
 */
class DataFilesPersistence(context: Context?) : IDataPersistence {

    private val root: File = context!!.getExternalFilesDir(null)!!

    /**
     * Only the last path segment counts, so two URIs that both end in img.png share
     * assets/img.png.
     */
    private fun fileOf(uri: String) = File(root, "assets/" + Uri.parse(uri).lastPathSegment)

    /** The stored source of this URI, or null when it is not stored yet. */
    private fun stored(uri: String) = fileOf(uri).takeIf { it.exists() }?.let { SourceDB(uri, it.path) }

    override fun getSourceByUri(uri: String, handler: PersistenceHandler) {
        stored(uri)?.let { handler.onSuccessLoadSource(it) }
    }

    override fun getSource(asset: Asset?): SourceDB? = asset?.sourceList?.firstOrNull()?.uri?.let { stored(it) }

    override fun saveSource(uri: String, content: InputStream): SourceDB {
        val file = fileOf(uri)
        // Creates the assets folder on the first save.
        file.parentFile!!.mkdirs()
        file.outputStream().use { content.copyTo(it) }
        // The zip is unpacked only after the copy is complete; for photos.zip the entries land
        // under zips/photos/.
        if (file.name.endsWith(".zip")) unzip(file, File(root, "zips/" + file.name.removeSuffix(".zip")))
        return SourceDB(uri, file.path)
    }

    private fun unzip(zip: File, folder: File) {
        ZipInputStream(zip.inputStream()).use { input ->
            generateSequence { input.nextEntry }.forEach { entry ->
                val target = File(folder, entry.name)
                if (entry.isDirectory) {
                    target.mkdirs()
                } else {
                    target.parentFile!!.mkdirs()
                    target.outputStream().use { input.copyTo(it) }
                }
            }
        }
    }
}
