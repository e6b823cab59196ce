/*
 * Plain holder pairing an id and title with a resource id.
 */
package com.velsavo.BiggerCity.reactions

class ReactionModel(
    var id: Int,
    var title: String,
    var resId: Int
)
