/*
 * Single callback carrying a flirt emotion and the selected item's position.
 */
package com.velsavo.BiggerCity.flirts

interface IFlirtsListener {
    fun sendFlirt(flirtEmotion: String, selectedFlirtPosition: Int)
}
