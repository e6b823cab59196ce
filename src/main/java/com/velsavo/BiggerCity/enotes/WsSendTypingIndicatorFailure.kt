package com.velsavo.BiggerCity.enotes

import fm.SingleAction
import fm.websync.ServiceFailureArgs

/**
 * This is the failure callback type for typing-indicator sends. It does nothing with the result.
 */
internal class WsSendTypingIndicatorFailure : SingleAction<ServiceFailureArgs> {
    override fun invoke(e: ServiceFailureArgs?) {
    }
}
