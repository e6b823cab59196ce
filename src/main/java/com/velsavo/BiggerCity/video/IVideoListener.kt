/*
 * Contract between a video player and its owner. It covers paging and view logging by index,
 * showing and sending reactions, deleting and uploading videos, ownership and event-media checks,
 * the shared video list, player visibility, and layout help such as the navigation bar height.
 */
package com.velsavo.BiggerCity.video

import android.widget.ImageView
import com.velsavo.BiggerCity.profiles.ProfileMediaModel
import com.velsavo.BiggerCity.reactions.ReactionModel
import java.util.ArrayList

interface IVideoListener {
  fun pageChanged(index: Int)
  fun updateViewLog(index: Int)
  fun displayVideoDescDialog()
  fun displayReactions()
  fun sendReaction(reactionModel: ReactionModel, id: Int)
  fun createReactionView(reactions: ArrayList<ReactionModel>)
  fun getNavBarHeight(): Int
  fun isEventModuleMedia(): Boolean
  fun deleteVideo(index: Int, videoId: Int)
  fun isUserOwnedVideo(): Boolean
  fun getVideoArrayList(): ArrayList<ProfileMediaModel>
  fun displayUploadVideoDialog(imageView: ImageView?)
  fun openVideo()
  fun playerVisibilityChanged(visibility: Int)
}
