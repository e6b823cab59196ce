/*
 * Plain mutable holder for one media item, defaulting to empty strings, zero id and false.
 */
package com.velsavo.BiggerCity.buzz

@Suppress("unused")
class MediaItemModel {
    var item = ""
    var t = ""
    var id = 0
    var isIndex = false
}
