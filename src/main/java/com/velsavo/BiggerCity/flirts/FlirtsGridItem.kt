/*
 * Holds one flirt option's image resource, description, emotion and replied flag.
 */
package com.velsavo.BiggerCity.flirts

class FlirtsGridItem {
     var flirtImageResId = 0
     var flirtDescription = ""
     var repliedEmotion = false
     var flirtEmotion = ""

}
