package com.aldenor.orpheodroidcontroller.download.bg;

/**
 * Download callbacks, called on the download thread: onStartDownload, then onNext for each stored
 * asset, then onDownloadedAllAssets and onComplete; onError ends a failed download instead.
 */
public interface DownloadAssetHandler {

    default void onStartDownload() {}

    default void onNext(DownloadAsset result) {}

    default void onDownloadedAllAssets() {}

    default void onComplete() {}

    default void onError(Throwable e) {}
}
