package com.aldenor.orpheodroidmodel

/**
 * A source stored on the device: [filePath] is the stored file of the source [uri].
 */
class SourceDB(val uri: String, val filePath: String)
