/*
 * Wraps an owner lambda as a named function object, calling it again on each invoke.
 */
package com.velsavo.BiggerCity.profiles

import androidx.lifecycle.ViewModelStoreOwner

class ViewModelOwnerProducer(private val ownerProducer: () -> ViewModelStoreOwner) : () -> ViewModelStoreOwner {
    override operator fun invoke(): ViewModelStoreOwner {
        return ownerProducer()
    }
}
