/*
 * Contract a host implements so profile dialogs can read and write the user's profile. Most coded
 * attributes are Int fields, each with a matching ArrayList<String> of labels, such as role with
 * roleFilter or height with heightFilter. Languages, contacts, interests and personality are
 * Strings, each with a matching list of FilterItem entries. Height and weight are read as Strings
 * but written back as Double values through setters. The birth date is read as separate year,
 * month and day fields.
 */
package com.velsavo.BiggerCity.dialogs

import com.velsavo.BiggerCity.dialogs.lists.FilterItem

interface IProfileDialogListener {
    fun useImperial(): Boolean
    fun mustSelectLang(): Boolean
    var city: String
    val heightCm: String
    val weight: String
    val year: Int
    val month: Int
    val day: Int
    var desc: String
    var interests: String
    var languages: String
    var personality: String
    var headline: String
    var contacts: String
    var role: Int
    var lookFor: Int
    var withA: Int
    var status: Int
    var eyeColor: Int
    var hairColor: Int
    var facialHair: Int
    var bodyHair: Int
    var height: Int
    val heightFilter: ArrayList<String>
    var ethnicity: Int
    var build: Int
    var smoking: Int
    var drinking: Int
    var location: Int
    var communityTag: Int

    /*--------------------*
     * Filters
     *--------------------*/
    val roleFilter: ArrayList<String>
    val lookForFilter: ArrayList<String>
    val withAFilter: ArrayList<String>
    val statusFilter: ArrayList<String>
    val eyeColorFilter: ArrayList<String>
    val hairColorFilter: ArrayList<String>
    val facialHairFilter: ArrayList<String>
    val bodyHairFilter: ArrayList<String>
    val ethnicityFilter: ArrayList<String>
    val buildFilter: ArrayList<String>
    val smokingFilter: ArrayList<String>
    val drinkingFilter: ArrayList<String>
    val locationFilter: ArrayList<String>
    val communityTagFilter: ArrayList<String>

    /**
     * Takes centimetres as a Double, while heightCm is read back as a String.
     */
    fun setHeightCm(heightCm: Double)
    fun setWeight(weight: Double)
    /**
     * Sets all three date parts in one call, since year, month and day have no setters of their
     * own.
     */
    fun setDate(year: Int, month: Int, day: Int)

    /*--------------------*
     * Language filter
     *--------------------*/
    val languagesFilter: ArrayList<FilterItem>
    /*--------------------*
     * Contacts filter
     *--------------------*/
    val contactsFilter: ArrayList<FilterItem>
    /*--------------------*
     * Interests filter
     *--------------------*/
    val interestsFilter: ArrayList<FilterItem>
    /*--------------------*
     * Personality filter
     *--------------------*/
    val personalityFilter: ArrayList<FilterItem>
}
