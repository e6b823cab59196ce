/*
 * Supplies CreationExtras for a ViewModel lookup: the caller's producer wins, otherwise the lazily
 * resolved owner's default extras, otherwise empty extras.
 */
package com.velsavo.BiggerCity.profiles

import androidx.lifecycle.HasDefaultViewModelProviderFactory
import androidx.lifecycle.ViewModelStoreOwner
import androidx.lifecycle.viewmodel.CreationExtras
import kotlin.Lazy

class CreationExtrasProducer(
    private val extrasProducer: (() -> CreationExtras)?,
    private val ownerDelegate: Lazy<ViewModelStoreOwner?>
) : () -> CreationExtras {
    override operator fun invoke(): CreationExtras {
        // The Lazy owner is resolved only when no explicit producer is given.
        return extrasProducer?.invoke() ?: ownerDelegate.value
            .let { it as? HasDefaultViewModelProviderFactory }
            ?.defaultViewModelCreationExtras ?: CreationExtras.Empty
    }
}
