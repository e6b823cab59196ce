/*
 * After a WebSync disconnect completes, this either reconnects through the activity or clears its
 * client reference, as chosen at construction.
 */
package com.velsavo.BiggerCity

import fm.SingleAction
import fm.websync.DisconnectCompleteArgs

internal class WsDisconnectAction(private val reconnect: Boolean, private val activity: MainActivity?) :
    SingleAction<DisconnectCompleteArgs> {
    override fun invoke(e: DisconnectCompleteArgs?) {
        if (reconnect) {
            activity!!.wsConnect()
        } else {
            activity!!.wsClient = null
        }
    }
}
