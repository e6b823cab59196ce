/*
 * Checks the event module's photo stream end to end. A photo posted through the container's
 * postPhoto shows in the stream's NewsfeedAdapter list and matches what the server holds. It then
 * opens in ProfilePhotosFragment, where its owner deletes it through the popup menu and confirm
 * dialog. Helpers from EditProfileTest do the login, menu picks and direct server reads, and the
 * final checks read the server rather than the screen.
 */
package com.velsavo.BiggerCity.eventmodule

import android.content.DialogInterface
import android.graphics.Bitmap
import android.graphics.Color
import android.os.Looper
import android.view.View
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import com.velsavo.BiggerCity.R
import com.velsavo.BiggerCity.adapters.NewsfeedAdapter
import com.velsavo.BiggerCity.buzz.BuzzImageView
import com.velsavo.BiggerCity.events.ServerStore
import com.velsavo.BiggerCity.profiles.EditProfileTest.Companion.pick
import com.velsavo.BiggerCity.profiles.EditProfileTest.Companion.serverGet
import com.velsavo.BiggerCity.profiles.EditProfileTest.Companion.start
import com.velsavo.BiggerCity.profiles.EditProfileTest.Companion.top
import com.velsavo.BiggerCity.profiles.EditProfileTest.Companion.views
import com.velsavo.BiggerCity.profiles.ProfilePhotosFragment
import com.velsavo.BiggerCity.server.StandInServerRule
import com.velsavo.BiggerCity.utils.ImageData
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.fakes.RoboMenuItem
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowPopupMenu
import java.io.ByteArrayOutputStream
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class EventStreamTest {
    @get:Rule
    val server = StandInServerRule()

    @Test
    fun aPhotoUploadedInTheModuleShowsInItsStreamAndOpensInTheViewerWhereItsOwnerDeletesIt() {
        ServerStore.set("settings", "eventModule", "7")
        val activity = start(server, "bearhug", "honey123")
        activity.onOptionsItemSelected(RoboMenuItem(android.R.id.home))
        val module = server.await { activity.supportFragmentManager.findFragmentById(R.id.mainFragHook) as? EventModuleFragContainer }!!
        // The stream page "f0" must exist before the upload, since the upload's refresh is
        // expected to show in it.
        server.await { module.childFragmentManager.findFragmentByTag("f0") as? EventStreamFrag }
        // An 8 by 8 bitmap filled blue and compressed to JPEG at quality 90 gives real image bytes
        // for the upload.
        val jpeg = ByteArrayOutputStream().also {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.BLUE) }.compress(Bitmap.CompressFormat.JPEG, 90, it)
        }.toByteArray()
        // The camera or gallery pick cannot be done here: the picked photo is handed to the module's own upload.
        module.postPhoto(ImageData().also { it.scaledImageArray = jpeg }, 0, "Pool party")
        // The upload refreshes the stream, which now shows the photo in bearhug's post.
        val photo = server.await {
            // Each poll runs the main looper's clock on 100 ms, so posted work and layout happen
            // between checks.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            views(module.requireView()).filterIsInstance<RecyclerView>().firstOrNull { it.adapter is NewsfeedAdapter }
                ?.let { list -> views(list).filterIsInstance<BuzzImageView>().firstOrNull() }
        }!!
        // The server's photo list for module 7 and member 1001; the entry at index 0 is the one
        // just posted.
        val held = serverGet("events/module/7/1001/photos").getJSONArray("results").getJSONObject(0)
        assertEquals("Pool party", held.getString("description"))
        // The shown image refers to the file name the server stored, which ties the row to this
        // upload.
        assertEquals(held.getString("filename"), photo.mediaItem.item)
        photo.performClick()
        // Waits for the viewer on top with its photos loaded, not merely added.
        val viewer = server.await { activity.top<ProfilePhotosFragment>()?.takeIf { it.photoArray.isNotEmpty() } }!!
        assertEquals(listOf(held.getInt("photoId")), viewer.photoArray.map { it.mediaId })
        // The owner view's click opens the popup menu whose delete item is picked; the confirm
        // dialog's positive button then sends the delete.
        viewer.requireView().findViewById<View>(R.id.ivOwner).performClick()
        pick(ShadowPopupMenu.getLatestPopupMenu(), R.id.menuDelete)
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // The delete completes later, so this polls the server until the photo list is empty
        // before checking that the stream holds no post either.
        server.await { if (serverGet("events/module/7/1001/photos").getJSONArray("results").length() == 0) true else null }
        assertEquals(0, serverGet("events/module/7/stream?top=20").getJSONArray("results").length())
    }
}
