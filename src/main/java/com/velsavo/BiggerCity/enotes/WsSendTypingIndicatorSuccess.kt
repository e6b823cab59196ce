package com.velsavo.BiggerCity.enotes

import fm.SingleAction
import fm.websync.ServiceSuccessArgs

/**
 * This is the success callback type for typing-indicator sends. It adds nothing to SingleAction.
 */
internal class WsSendTypingIndicatorSuccess : SingleAction<ServiceSuccessArgs>()
