package com.velsavo.BiggerCity

import fm.SingleAction
import fm.websync.StreamFailureArgs

internal class ConnectStreamFailureAction : SingleAction<StreamFailureArgs> {
    /**
     * Does nothing; failures get no extra handling here.
     */
    override fun invoke(e: StreamFailureArgs?) {
    }
}
