package com.velsavo.BiggerCity

/*
 * Abstract ClientRegisterCallback class:
 * Class used by the fragment to register a callback
 */
abstract class ClientRegisterCallback {
    /**
     * The default does nothing; subclasses override only when they need to react.
     */
    open fun callback() {}
}
