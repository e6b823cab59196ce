/*
 * Reaction state for one media item; every numeric field starts at -1 rather than 0.
 */
package com.velsavo.BiggerCity.buzz

class MediaReactionModel {
    var reactTypes = ""
    var vReact = -1
    var reactTotal = -1
    var arrayIndex = -1
    var mediaIndex = -1
    var changed = false
}
