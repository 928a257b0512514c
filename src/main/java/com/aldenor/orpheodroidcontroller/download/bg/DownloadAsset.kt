package com.aldenor.orpheodroidcontroller.download.bg

import com.aldenor.orpheodroidmodel.tourml.Asset
import com.aldenor.orpheodroidmodel.tourml.AssetRef

/** A stored asset, with the reference through which it was downloaded. */
class DownloadAsset(val asset: Asset, val assetRef: AssetRef)
