/*
 * One reaction row parsed by LikesFragment; subDate keeps its creation time when the response
 * lacks that key.
 */
package com.velsavo.BiggerCity.reactions

import java.util.Date

class LikesModel {
    var onlineStatusId: Int = 0
    var memberId: Int = 0
    var username: String = ""
    var indexPhoto: String = ""
    var reactType: Int = 0
    var subDate: Date = Date()
    var likeItem: LikesItemModel = LikesItemModel()
}
