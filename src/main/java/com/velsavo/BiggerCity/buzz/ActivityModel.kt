/*
 * Mutable record for an activity entry, with a footer flag, reaction fields and a watch-ad flag
 * that starts true, alongside the member, media and text fields.
 */
package com.velsavo.BiggerCity.buzz

class ActivityModel {
    var id = 0
    var memberId = 0
    var username: String = ""
    var onlineStatusId = 0
    var indexPhoto: String = ""
    var actionKey: String = ""
    var displayData: String = ""
    var dsc: Boolean = false
    var footer: Boolean = false
    var displayCount: Int = 0
    var vReact = 0

    var photos: ArrayList<MediaItemModel> = ArrayList()
    var videos: ArrayList<MediaItemModel> = ArrayList()
    var litems: ArrayList<MediaItemModel> = ArrayList()

    var reactItemId: Int = 0
    var reactTotal: Int = 0
    var subDate: String = ""
    var reactTypes: String = ""
    var displayWatchAd: Boolean = true

    /**
     * The lowercase v in getvReact and setvReact keeps these distinct from the property's
     * generated getVReact and setVReact accessors.
     */
    fun getvReact(): Int {
        return vReact
    }

    fun setvReact(vReact: Int) {
        this.vReact = vReact
    }

}
