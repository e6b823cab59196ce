/*
 * Returns the ViewModelStore of the owner in the Lazy, which is first resolved when invoke runs,
 * not at construction.
 */
package com.velsavo.BiggerCity.profiles

import androidx.lifecycle.ViewModelStore
import androidx.lifecycle.ViewModelStoreOwner
import kotlin.Lazy

class ViewModelStoreProducer(private val ownerDelegate: Lazy<ViewModelStoreOwner?>) : () -> ViewModelStore {
    override operator fun invoke(): ViewModelStore {
        return ownerDelegate.value?.viewModelStore!!
    }
}
