package com.velsavo.BiggerCity.utils

/**
 * Abstract so it must be subclassed, while callback() keeps a no-op default.
 */
abstract class IabHelperHandler {

    // does nothing unless overridden
    open fun callback(){}
}
