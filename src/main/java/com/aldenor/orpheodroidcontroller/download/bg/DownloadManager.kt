/*
 * Copies the sources of assets into the IDataPersistence store on one background thread and
 * reports through a DownloadAssetHandler. Stop, single-asset and list requests become
 * DownloadAsset items for download, which saves each source of each item in order. As the executor
 * has one thread, tasks run one after another in queue order, and downloadAssets relies on this to
 * queue its onComplete behind its downloads.
 */
package com.aldenor.orpheodroidcontroller.download.bg

import android.content.Context
import com.aldenor.orpheodroidcontroller.persistence.IDataPersistence
import com.aldenor.orpheodroidmodel.tourml.Asset
import com.aldenor.orpheodroidmodel.tourml.AssetRef
import com.aldenor.orpheodroidmodel.tourml.Stop
import com.aldenor.orpheodroidmodel.tourml.Tour
import java.net.URL
import java.util.concurrent.Executors

/**
 * Downloads assets on a background thread: each source URI (file: or http:) is copied into the
 * store.
 */
class DownloadManager private constructor() {

    companion object {
        private val instance = DownloadManager()

        @JvmStatic
        fun getInstance() = instance
    }

    /**
     * A single thread, so queued tasks never overlap or overtake each other.
     */
    private val executor = Executors.newSingleThreadExecutor()

    /** Downloads every asset that the stop refers to. */
    fun downloadStopAssets(context: Context, tour: Tour, stop: Stop, dataPersistence: IDataPersistence, handler: DownloadAssetHandler) {
        // References whose id matches none of the tour's assets are dropped.
        val items = stop.assetRefList.orEmpty().mapNotNull { ref ->
            tour.assetList?.firstOrNull { it.id == ref.id }?.let { DownloadAsset(it, ref) }
        }
        download(items, dataPersistence, handler)
    }

    fun downloadAsset(context: Context, asset: Asset, dataPersistence: IDataPersistence, handler: DownloadAssetHandler) {
        download(listOf(DownloadAsset(asset, AssetRef(asset.id, null))), dataPersistence, handler)
    }

    /** Downloads each asset on its own, so a failed source stops none of the others; onComplete follows them all. */
    fun downloadAssets(context: Context, assets: List<Asset>, dataPersistence: IDataPersistence, handler: DownloadAssetHandler) {
        assets.forEach { downloadAsset(context, it, dataPersistence, object : DownloadAssetHandler {}) }
        // Queued behind every per-asset task above, so it runs once they have all ended, whether
        // or not they failed.
        executor.execute { handler.onComplete() }
    }

    private fun download(items: List<DownloadAsset>, dataPersistence: IDataPersistence, handler: DownloadAssetHandler) {
        executor.execute {
            try {
                handler.onStartDownload()
                items.forEach { item ->
                    item.asset.sourceList.forEach { source ->
                        URL(source.uri).openStream().use { dataPersistence.saveSource(source.uri, it) }
                    }
                    handler.onNext(item)
                }
            } catch (e: Exception) {
                // The first failing source skips the remaining items and the two closing
                // callbacks.
                handler.onError(e)
                return@execute
            }
            handler.onDownloadedAllAssets()
            handler.onComplete()
        }
    }
}
