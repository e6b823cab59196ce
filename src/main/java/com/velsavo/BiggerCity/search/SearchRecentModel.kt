/*
 * Holds one saved search: server id, its CitizensFilter, and creation time.
 */
package com.velsavo.BiggerCity.search

import com.velsavo.BiggerCity.dialogs.CitizensFilter

import java.util.Date

class SearchRecentModel {
    var searchId = 0
    var searchFilter: CitizensFilter = CitizensFilter()
    var created: Date = Date(0L)
}
