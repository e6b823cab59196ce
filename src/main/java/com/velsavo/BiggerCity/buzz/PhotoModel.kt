/*
 * Mutable holder for one photo's owner, viewer, file, size and reaction data; every field defaults
 * to empty, zero or false.
 */
package com.velsavo.BiggerCity.buzz

class PhotoModel {
    var username = ""
    var indexPhoto = ""
    var filename = ""
    var t = ""
    var reactTypes = ""
    var width = 0
    var height = 0
    var memberId = 0
    var viewerMemberId = 0
    var photoId = 0
    var reactTotal = 0
    var vReact = 0
    var isIndex = false
    var dsc = false
}
