/*
 * Lazily builds one value per holder with double-checked locking; the volatile field lets later
 * calls to get skip the lock.
 */
package com.valmelor.android.common

abstract class Singleton<T> {
    @Volatile
    private var instance: T? = null

    protected abstract fun create(): T

    fun get(): T = instance ?: synchronized(this) {
        instance ?: create().also { instance = it }
    }
}
