// Stand-in for Play services' tasks (part of Google Play services, a device service not available
// here): only the members this app calls. A task here is already complete when it is returned.
package com.google.android.gms.tasks

import android.app.Activity

fun interface OnSuccessListener<T> {
    fun onSuccess(result: T)
}

fun interface OnFailureListener {
    fun onFailure(exception: Exception)
}

class Task<T> private constructor(private val result: T?, private val exception: Exception?) {

    companion object {
        @JvmStatic
        fun <T> forResult(result: T): Task<T> = Task(result, null)

        @JvmStatic
        fun <T> forException(exception: Exception): Task<T> = Task(null, exception)
    }

    @Suppress("UNCHECKED_CAST")
    fun addOnSuccessListener(listener: OnSuccessListener<in T>): Task<T> {
        if (exception == null) listener.onSuccess(result as T)
        return this
    }

    /** Play services drops this listener when the activity stops; a task here is complete, so it is called at once. */
    fun addOnSuccessListener(activity: Activity, listener: OnSuccessListener<in T>): Task<T> = addOnSuccessListener(listener)

    fun addOnFailureListener(listener: OnFailureListener): Task<T> {
        exception?.let { listener.onFailure(it) }
        return this
    }
}
