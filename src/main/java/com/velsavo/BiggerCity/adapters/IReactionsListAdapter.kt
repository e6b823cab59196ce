/*
 * Callback through which a reactions list reports a tapped reaction thumbnail.
 */
package com.velsavo.BiggerCity.adapters

import com.velsavo.BiggerCity.reactions.ReactionsThumbModel

interface IReactionsListAdapter {
    fun onReactionClicked(reactionItem: ReactionsThumbModel)
}
