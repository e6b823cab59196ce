/*
 * Robolectric tests of video uploads and the video viewer. They cover a premium member's gallery
 * upload through to playback, view counting and deletion; the viewer's state when the app is sent
 * home mid-load; and the upgrade screen a basic member gets. The gallery and HLS playback cannot
 * run, so the gallery's answer is handed back with receiveResult, and the player's view-log task
 * is run directly. Server state is checked through serverGet and by fetching the stored file; each
 * wait goes through server.await, whose block yields null until the state it wants is reached.
 */
package com.velsavo.BiggerCity.profiles

import android.Manifest
import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import com.velsavo.BiggerCity.MainActivity
import com.velsavo.BiggerCity.R
import com.velsavo.BiggerCity.billing.UpgradeMembershipFragment
import com.velsavo.BiggerCity.profiles.EditProfileTest.Companion.dialog
import com.velsavo.BiggerCity.profiles.EditProfileTest.Companion.fragments
import com.velsavo.BiggerCity.profiles.EditProfileTest.Companion.openEditor
import com.velsavo.BiggerCity.profiles.EditProfileTest.Companion.pick
import com.velsavo.BiggerCity.profiles.EditProfileTest.Companion.serverGet
import com.velsavo.BiggerCity.profiles.EditProfileTest.Companion.start
import com.velsavo.BiggerCity.profiles.EditProfileTest.Companion.top
import com.velsavo.BiggerCity.profiles.EditProfileTest.Companion.views
import com.velsavo.BiggerCity.server.StandInServerRule
import com.velsavo.BiggerCity.utils.Authentication
import com.velsavo.BiggerCity.utils.ImageData
import com.velsavo.BiggerCity.video.VideoFrag
import com.velsavo.BiggerCity.video.VideoFragContainer
import com.velsavo.BiggerCity.video.VideoPagerFrag
import com.velsavo.BiggerCity.volley.VolleyResponseHandler
import com.velsavo.BiggerCity.volley.VolleyRestClient
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowPopupMenu
import org.robolectric.util.ReflectionHelpers
import java.io.File
import java.net.URL

@RunWith(RobolectricTestRunner::class)
class VideosTest {
    @get:Rule
    val server = StandInServerRule()

    /**
     * Reads a member's video list from the server's records.
     */
    private fun videos(memberId: Int): JSONArray = serverGet("users/$memberId/videos").getJSONArray("results")

    @Test
    fun aPremiumMembersGalleryVideoIsUploadedPlaysWithItsViewsCountedAndCanBeDeleted() {
        // Camera and microphone are granted before the app starts, ahead of the video menu.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO)
        // The premium account is member 1002, whose video list is read below.
        val activity = start(server, "cubby", "pass1234")
        val editor = openEditor(server, activity)
        editor.requireView().findViewById<View>(R.id.btnUploadVideo).performClick()
        pick(ShadowPopupMenu.getLatestPopupMenu(), R.id.menuVideoAlbum)
        val gallery = server.await { shadowOf(activity).nextStartedActivityForResult }!!
        // The gallery cannot run here: the video it would hand back is given by code.
        val video = ByteArray(4096) { it.toByte() }
        val file = File(activity.cacheDir, "lake.mp4").apply { writeBytes(video) }
        shadowOf(activity).receiveResult(gallery.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(file)))
        val desc = dialog(server)
        desc.findViewById<EditText>(R.id.etDesc)!!.setText("At the lake")
        desc.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // The editor's profile holding one video shows the upload answer and the reload are both
        // back.
        server.await { if (editor.profile.details.videos.size == 1) true else null }
        val stored = videos(1002).getJSONObject(0)
        assertEquals("At the lake", stored.getString("description"))
        // The stored file's name is its filenameStub plus .mp4. It is fetched with the logged-in
        // member's JWT as a Bearer token.
        val served = URL(StandInServerRule.baseUrl() + "media/prot/videos/" + stored.getString("filenameStub") + ".mp4").openConnection()
        served.setRequestProperty("Authorization", "Bearer " + Authentication(activity).jwt)
        assertArrayEquals(video, served.getInputStream().use { it.readBytes() })

        // The editor's first video tile opens the viewer with the member's videos.
        editor.requireView().findViewById<View>(R.id.ivVideoPlay0).performClick()
        // The viewer is awaited until its list has loaded the single video.
        val viewer = server.await { activity.top<VideoFragContainer>()?.takeIf { it.videoArray.size == 1 } }!!
        assertEquals("At the lake", viewer.videoArray[0].desc)
        server.await { views(viewer.requireView()).firstOrNull { it.id == R.id.ivPlayIcon } }!!.performClick()
        val player = server.await { activity.top<VideoFrag>() }!!
        // HLS playback cannot run here: the player's own view-log task, which runs after 5 s of
        // playing, is run by code.
        player.ViewLogRunnable(player.selectedIndex).run()
        // The viewer's own count reaches 1 before the server's record is checked.
        server.await { if (viewer.videoArray[0].views == 1) true else null }
        assertEquals(1, videos(1002).getJSONObject(0).getInt("numViews"))

        // the back key
        @Suppress("DEPRECATION") activity.onBackPressed()
        // After back, the pager must be on top and the player gone before its delete button is
        // used.
        server.await { activity.top<VideoPagerFrag>()?.takeIf { activity.top<VideoFrag>() == null } }!!
            .requireView().findViewById<View>(R.id.ivDelete).performClick()
        dialog(server).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // Deleting the only video closes the viewer container.
        server.await { if (activity.top<VideoFragContainer>() == null) true else null }
        assertEquals(0, videos(1002).length())
    }

    @Test
    fun theVideoViewerSentHomeWhileItsListLoadsShowsTheListOnReturn() {
        val activity = start(server, "cubby", "pass1234")
        // a video in cubby's album, posted through the app's upload call
        var posted = false
        // The video goes straight through the app's upload call; posted turns true only on status
        // 1.
        VolleyRestClient.performVideoMultipartRequest(activity, "user/videos/album", JSONObject().put("description", "").put("securityId", 0),
            ImageData().also { it.videoArray = ByteArray(64); it.videoFilename = "lake.mp4" }, object : VolleyResponseHandler() {
                override fun onResponse(status: Int, jsonObject: JSONObject, jsonArray: JSONArray, params: JSONObject?) {
                    posted = status == 1
                }
            })
        server.await { if (posted) true else null }
        val editor = openEditor(server, activity)
        editor.requireView().findViewById<View>(R.id.ivVideoPlay0).performClick()
        // the home key, before the list's answer is back; then back to the app
        val controller = ReflectionHelpers.getField<ActivityController<MainActivity>>(shadowOf(activity), "controller")
        // Pause, save state and stop is the order the home key produces, done before the list's
        // answer returns.
        controller.pause().saveInstanceState(Bundle()).stop()
        // While the activity is stopped, the viewer is not looked for on top. It is looked for
        // among all fragments, until its list holds the one video.
        val viewer = server.await { fragments(activity.supportFragmentManager).filterIsInstance<VideoFragContainer>().firstOrNull { it.videoArray.size == 1 } }!!
        // Restart, start and resume brings the app back to the front.
        controller.restart().start().resume()
        server.await { activity.top<VideoPagerFrag>() }
        // The viewer that got the list while stopped is the same instance now on top, so the
        // answer was not lost.
        assertEquals(viewer, activity.top<VideoFragContainer>())
    }

    @Test
    fun aBasicMemberWhoWantsToUploadAVideoIsSentToUpgrade() {
        val activity = start(server, "bearhug", "honey123")
        val editor = openEditor(server, activity)
        editor.requireView().findViewById<View>(R.id.btnUploadVideo).performClick()
        // Tapping the upload button as a basic member opens the upgrade screen.
        server.await { activity.top<UpgradeMembershipFragment>() }
        // The latest popup has no video album entry, so no video pick menu was offered.
        assertNull(ShadowPopupMenu.getLatestPopupMenu().menu.findItem(R.id.menuVideoAlbum))
    }
}
