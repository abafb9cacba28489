/*
 * Reads go through a volatile field without locking and lock only while it still holds the private
 * sentinel. A reset puts the sentinel back, and setValue lets the object back a writable delegated
 * property.
 */
package com.zendeno.integrations.idea.util

import java.io.Serializable
import kotlin.reflect.KProperty

// Lazy value that can be reset so that it is computed again on the next access
class ResettableLazy<T : Any>(private val initializer: () -> T) : Serializable, Lazy<T> {
    @Volatile private var storage: Any? = UninitializedValue

    override val value: T
        get() {
            val cached = storage
            if (cached !== UninitializedValue) {
                @Suppress("UNCHECKED_CAST")
                return cached as T
            }
            // Checks again under the lock so that concurrent first reads run the initializer only
            // once.
            return synchronized(this) {
                val cachedUnderLock = storage
                if (cachedUnderLock !== UninitializedValue) {
                    @Suppress("UNCHECKED_CAST") (cachedUnderLock as T)
                } else {
                    val typedValue = initializer()
                    storage = typedValue
                    typedValue
                }
            }
        }

    override fun isInitialized(): Boolean = storage !== UninitializedValue

    override fun toString(): String =
        if (isInitialized()) value.toString() else "Lazy value not initialized yet."

    fun reset() {
        // Putting the sentinel back makes the next read run the initializer again.
        storage = UninitializedValue
    }

    @Suppress("UNUSED_PARAMETER")
    operator fun setValue(thisRef: Any, property: KProperty<*>, newValue: T) {
        // Writes store the new value directly, without taking the lock.
        storage = newValue
    }

    companion object {
        private object UninitializedValue
    }
}
