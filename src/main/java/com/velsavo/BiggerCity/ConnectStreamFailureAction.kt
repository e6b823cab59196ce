package com.velsavo.BiggerCity

import fm.SingleAction
import fm.websync.StreamFailureArgs

internal class ConnectStreamFailureAction : SingleAction<StreamFailureArgs>() {
    /**
     * Only defers to the base action; failures get no extra handling here.
     */
    override fun invoke(e: StreamFailureArgs?) {
        super.invoke(e)
    }
}
