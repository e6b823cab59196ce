package com.velsavo.BiggerCity.enotes

import fm.SingleAction
import fm.websync.ServiceSuccessArgs

/**
 * This is the success callback type for typing-indicator sends. It does nothing with the result.
 */
internal class WsSendTypingIndicatorSuccess : SingleAction<ServiceSuccessArgs> {
    override fun invoke(e: ServiceSuccessArgs?) {
    }
}
