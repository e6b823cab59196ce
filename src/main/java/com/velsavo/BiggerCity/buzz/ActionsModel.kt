/*
 * Mutable record for one action entry: the acting member and their photo and status, the action
 * key and text, photo, video and litems lists, and counts.
 */
package com.velsavo.BiggerCity.buzz

class ActionsModel {
    var id = 0
    var memberId = 0
    var username: String = ""
    var onlineStatusId = 0
    var indexPhoto: String = ""
    var unseen: Boolean = false
    var actionKey: String = ""
    var displayData: String = ""
    var dsc: Boolean = false
    var photos: ArrayList<MediaItemModel> = ArrayList()
    var videos: ArrayList<MediaItemModel> = ArrayList()
    var litems: ArrayList<MediaItemModel> = ArrayList()
    var subDate: String = ""
    var displayCount: Int = 0
}
