/*
 * Callback that receives a source found in the store.
 */
package com.aldenor.orpheodroidcontroller.persistence

import com.aldenor.orpheodroidmodel.SourceDB

fun interface PersistenceHandler {
    fun onSuccessLoadSource(source: SourceDB)
}
