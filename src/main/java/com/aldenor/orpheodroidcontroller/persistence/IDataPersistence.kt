package com.aldenor.orpheodroidcontroller.persistence

import com.aldenor.orpheodroidmodel.SourceDB
import com.aldenor.orpheodroidmodel.tourml.Asset
import java.io.InputStream

/**
 * Store of the downloaded sources.
 */
interface IDataPersistence {

    /** Hands the stored source of this URI to the handler; no call when it is not stored yet. */
    fun getSourceByUri(uri: String, handler: PersistenceHandler)

    /** The stored source of the asset's first source, or null when it is not stored yet. */
    fun getSource(asset: Asset?): SourceDB?

    /** Stores the content of the source URI. */
    fun saveSource(uri: String, content: InputStream): SourceDB
}
