/*
 * Grid entry pairing an icon resource ID with a title, unselected by default.
 */
package com.velsavo.BiggerCity.citizens

class DiscoverGridItem(var iconResId: Int, var title: String, var selected: Boolean = false)
