/*
 * Holds one user's account fields and app preferences as mutable properties with defaults.
 * copyModel overwrites the receiver's fields from another instance. hasChanged compares the fields
 * pairwise and reports whether any differ. After a.copyModel(b), a.hasChanged(b) returns false
 * until a compared field is edited on either side.
 */
package com.velsavo.BiggerCity.settings

import java.util.Date

/**
 * The no-argument constructor yields empty strings, zero ints and mostly true push flags, so a
 * fresh instance is usable without loading anything.
 */
class SettingsModel() {
    var username: String = ""
    var password: String = ""
    var lusr: String = ""
    /**
     * Defaults to the moment the instance is created, not to any stored value.
     */
    var lastUserChanged: Date = Date()
    var email: String = ""
    var stealthView: Boolean = false
    var appearOffline: Boolean = false
    var startupGrid: Int = 0
    var startupBuzz: Int = 0
    /**
     * Unlike startupGrid, startupBuzz and units, this int starts at 1 rather than 0.
     */
    var effects: Int = 1
    var units: Int = 0
    var pushEnotes: Boolean = true
    var pushFlirts: Boolean = true
    var pushViewers: Boolean = true
    var pushNtf: Boolean = true
    var newsletter: Boolean = true
    var eventPromos: String = ""

    /**
     * Assigns every property, including lastUserChanged. That is a reference assignment, so both
     * models then share one Date object, and mutating it through either model changes both.
     */
    fun copyModel(settingsModel: SettingsModel) {
        //Account
        this.username = settingsModel.username
        this.password = settingsModel.password
        this.lusr = settingsModel.lusr
        this.lastUserChanged = settingsModel.lastUserChanged
        this.email = settingsModel.email

        //Settings
        this.stealthView = settingsModel.stealthView
        this.appearOffline = settingsModel.appearOffline
        this.startupGrid = settingsModel.startupGrid
        this.startupBuzz = settingsModel.startupBuzz
        this.effects = settingsModel.effects
        this.units = settingsModel.units

        this.pushEnotes = settingsModel.pushEnotes
        this.pushFlirts = settingsModel.pushFlirts
        this.pushViewers = settingsModel.pushViewers
        this.pushNtf = settingsModel.pushNtf
        this.newsletter = settingsModel.newsletter

        this.eventPromos = settingsModel.eventPromos
    }

    /**
     * Returns true at the first differing field, so field order affects only speed, not the
     * result. String fields use Kotlin's != (equals), so equal contents in different String
     * objects count as unchanged. lastUserChanged is never compared: models that differ only there
     * return false.
     */
    fun hasChanged(settingsModel: SettingsModel) : Boolean {
        //Account
        if (this.username != settingsModel.username) {
            return true
        }
        if (this.password != settingsModel.password) {
            return true
        }
        if (this.lusr != settingsModel.lusr) {
            return true
        }
        if (this.email != settingsModel.email) {
            return true
        }

        //Settings
        if (this.stealthView != settingsModel.stealthView) {
            return true
        }
        if (this.appearOffline != settingsModel.appearOffline) {
            return true
        }
        if (this.startupGrid != settingsModel.startupGrid) {
            return true
        }
        if (this.startupBuzz != settingsModel.startupBuzz) {
            return true
        }
        if (this.effects != settingsModel.effects) {
            return true
        }
        if (this.units != settingsModel.units) {
            return true
        }

        if (this.pushEnotes != settingsModel.pushEnotes) {
            return true
        }
        if (this.pushFlirts != settingsModel.pushFlirts) {
            return true
        }
        if (this.pushViewers != settingsModel.pushViewers) {
            return true
        }
        if (this.pushNtf != settingsModel.pushNtf) {
            return true
        }
        if (this.newsletter != settingsModel.newsletter) {
            return true
        }

        if (this.eventPromos != settingsModel.eventPromos) {
            return true
        }

        // Reached only when every compared field matched.
        return false
    }
}
