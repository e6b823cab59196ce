/*
 * Mutable fields of the reacted-to item, filled from the response's nested "item" object; missing
 * keys keep these defaults.
 */
package com.velsavo.BiggerCity.reactions

class LikesItemModel {
    var id: Int = 0
    var type: Int = 0
    var postId: Int = 0
    var actionKey: String = ""
    var displayData: String = ""
    var thumbnail: String = ""
    var t: String = ""
    var folder: String = ""
    var question: String = ""
    var title: String = ""
    var isIndex: Boolean = false
    var mediaType: Int = 0
}
