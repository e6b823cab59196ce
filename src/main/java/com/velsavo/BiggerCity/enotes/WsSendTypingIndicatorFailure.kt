package com.velsavo.BiggerCity.enotes

import fm.SingleAction
import fm.websync.ServiceFailureArgs

/**
 * This is the failure callback type for typing-indicator sends. It adds nothing to SingleAction.
 */
internal class WsSendTypingIndicatorFailure : SingleAction<ServiceFailureArgs>()
