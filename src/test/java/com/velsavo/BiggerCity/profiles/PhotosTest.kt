/*
 * Robolectric tests of the photo flows, run against the server that StandInServerRule provides:
 * album uploads from the editor and from the photo viewer, cover and profile photo changes,
 * deletion, and the album limit for basic and premium members. Each test logs in with start, then
 * drives the screens by clicking views, popup items and dialog buttons. The system pickers and the
 * cropper cannot run, so their answers are handed back through shadowOf(activity).receiveResult
 * against the intent the app started. Results are checked on screen and also against the server's
 * records, read through serverGet or by fetching the stored media over HTTP. Each wait for a
 * network answer or a UI change goes through server.await, whose block yields null until the
 * awaited state is there.
 */
package com.velsavo.BiggerCity.profiles

import android.Manifest
import android.app.Activity
import android.content.ContentValues
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.Rect
import android.graphics.drawable.BitmapDrawable
import android.net.Uri
import android.os.Looper
import android.provider.MediaStore
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.ListView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.canhub.cropper.CropImage
import com.velsavo.BiggerCity.MainActivity
import com.velsavo.BiggerCity.R
import com.velsavo.BiggerCity.profiles.EditProfileTest.Companion.dialog
import com.velsavo.BiggerCity.profiles.EditProfileTest.Companion.openEditor
import com.velsavo.BiggerCity.profiles.EditProfileTest.Companion.pick
import com.velsavo.BiggerCity.profiles.EditProfileTest.Companion.pickPhoto
import com.velsavo.BiggerCity.profiles.EditProfileTest.Companion.serverGet
import com.velsavo.BiggerCity.profiles.EditProfileTest.Companion.start
import com.velsavo.BiggerCity.profiles.EditProfileTest.Companion.top
import com.velsavo.BiggerCity.profiles.EditProfileTest.Companion.views
import com.velsavo.BiggerCity.server.StandInServerRule
import com.velsavo.BiggerCity.utils.ImageData
import com.velsavo.BiggerCity.volley.VolleyResponseHandler
import com.velsavo.BiggerCity.volley.VolleyRestClient
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.GraphicsMode
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowPopupMenu
import java.io.ByteArrayOutputStream
import java.io.File
import java.net.URL

@RunWith(RobolectricTestRunner::class)
class PhotosTest {
    @get:Rule
    val server = StandInServerRule()

    /**
     * Reads the member's photo list from the server's own records, not from the app. The first
     * test takes index 2 as the photo it just uploaded, after the two the viewer showed before.
     */
    private fun photos(memberId: Int): JSONArray = serverGet("users/$memberId/photos").getJSONArray("results")

    /**
     * Draws an 8x8 bitmap filled with red and compresses it to JPEG at quality 90. The result is a
     * small byte array that BitmapFactory can decode again. It is both the photo placed in the
     * media store and the body of each fillAlbum upload.
     */
    private fun jpeg(): ByteArray = ByteArrayOutputStream().also {
        Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.RED) }.compress(Bitmap.CompressFormat.JPEG, 90, it)
    }.toByteArray()

    /** The editor's "upload photo" button -> "choose from album" in its popup. */
    private fun chooseAlbumPhoto(activity: MainActivity) {
        // Each test that opens an upload or pick menu grants CAMERA first. The delete test, which
        // uses only the viewer's own menu, does not.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA)
        val editor = openEditor(server, activity)
        editor.requireView().findViewById<View>(R.id.btnUploadPhoto).performClick()
        // The latest popup is the one the upload button has just shown, so the album entry is
        // taken from that menu.
        pick(ShadowPopupMenu.getLatestPopupMenu(), R.id.menuAlbum)
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun anAlbumPhotoUploadedFromTheEditorIsHeldByTheServerAndShownInThePhotoViewer() {
        // Member 1001 starts with two photos: the viewer check below waits for three, which counts
        // this upload.
        val activity = start(server, "bearhug", "honey123")
        chooseAlbumPhoto(activity)
        // The intent is kept because receiveResult must be given the same intent that was started
        // for a result, so the answer reaches that request.
        val pickIntent = server.await { shadowOf(activity).nextStartedActivityForResult }!!.intent
        // The gallery cannot run here: the photo the member picks is put in the device's media
        // store, and its uri is handed back as the picker's result.
        val uri = activity.contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, ContentValues().apply {
            put(MediaStore.Images.Media.DISPLAY_NAME, "lake.jpg")
            put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg")
        })!!
        // The JPEG bytes are written into the new media store entry, so the app finds a readable
        // image when it opens the returned uri.
        activity.contentResolver.openOutputStream(uri)!!.use { it.write(jpeg()) }
        shadowOf(activity).receiveResult(pickIntent, Activity.RESULT_OK, Intent().setData(uri))
        // Confirms the dialog that follows the pick; the dialog after it lists the visibility
        // choices.
        dialog(server).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // visible to everyone
        server.await { views(dialog(server).window!!.decorView).filterIsInstance<ListView>().firstOrNull() }!!.performItemClick(null, 0, 0)
        val describe = server.await { dialog(server).findViewById<EditText>(R.id.etDesc) }!!
        describe.setText("At the lake")
        dialog(server).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // Waiting for a size of 3, and not just for the viewer, means the list reloaded after the
        // upload has landed, not the earlier two-photo list.
        val viewer = server.await { activity.top<ProfilePhotosFragment>()?.takeIf { it.photoArray.size == 3 } }!!
        assertTrue(viewer.photoArray.any { it.desc == "At the lake" })
        // Index 2 is the third photo: the two the member had, then this upload.
        val stored = photos(1001).getJSONObject(2)
        assertEquals("At the lake", stored.getString("description"))
        assertEquals(0, stored.getInt("securityId"))
        // Protected media is fetched with the token the server stored with the photo (its "t"
        // field), sent as a Bearer Authorization header.
        val file = URL(StandInServerRule.baseUrl() + "media/prot/members/" + stored.getString("filename")).openConnection()
        file.setRequestProperty("Authorization", "Bearer " + stored.getString("t"))
        val served = file.getInputStream().use { it.readBytes() }
        // A non-null decode shows that the stored bytes still form an image, not only that a file
        // exists.
        assertNotNull(BitmapFactory.decodeByteArray(served, 0, served.size))
    }

    /**
     * Picks dunes.jpg (64x36) for the cover from the editor's album entry, the photo rules agreed to.
     * The cropper cannot run here (it asks the device's GL for its largest texture before it shows
     * the photo): its result for the picked photo kept whole (it is 16:9) is handed back, in the file
     * that [cropped] gives for the picked one. The description is skipped.
     */
    private fun cropCover(activity: MainActivity, editor: UpdateProfileFragment, cropped: (Uri?) -> Uri?) {
        editor.requireView().findViewById<View>(R.id.btnEditCoverPhoto).performClick()
        pick(ShadowPopupMenu.getLatestPopupMenu(), R.id.menuCoverAlbum)
        dialog(server).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // pickPhoto answers the gallery request that the rules dialog led to, with the 64x36
        // photo.
        pickPhoto(activity, server.await { shadowOf(activity).nextStartedActivityForResult }!!.intent, "dunes.jpg", 64, 36)
        // The second activity started for a result is the cropper. Its intent carries the picked
        // uri in its bundle.
        val crop = server.await { shadowOf(activity).nextStartedActivityForResult }!!.intent
        // The source uri is read back from the crop request, so the handed-back result names the
        // same photo the app sent.
        val picked = crop.getBundleExtra(CropImage.CROP_IMAGE_EXTRA_BUNDLE)!!.getParcelable<Uri>(CropImage.CROP_IMAGE_EXTRA_SOURCE)
        val whole = Rect(0, 0, 64, 36)
        // The eight floats are the four corners (0,0), (64,0), (64,36) and (0,36): the whole
        // frame, matching the Rect passed with them.
        shadowOf(activity).receiveResult(crop, Activity.RESULT_OK, Intent().putExtra(CropImage.CROP_IMAGE_EXTRA_RESULT,
            CropImage.ActivityResult(picked, cropped(picked), null, floatArrayOf(0f, 0f, 64f, 0f, 64f, 36f, 0f, 36f), whole, 0, whole, 1)))
        // The negative button skips the description, so the cover is uploaded without one.
        dialog(server).getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun aCoverPhotoPickedInTheEditorIsHeldByTheServerAndShownInTheEditor() {
        val activity = start(server, "bearhug", "honey123")
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA)
        val editor = openEditor(server, activity)
        // Returning the picked uri unchanged makes the upload read the picked photo itself as the
        // cropped file.
        cropCover(activity, editor) { picked -> picked }
        // The block yields the cover name only once it differs from the seeded cov_1001.jpg. By
        // then the profile records the new upload's name, and that name is used to fetch the file.
        val name = server.await {
            serverGet("user/profile/edit").getJSONObject("results").getJSONObject("details").getString("coverPhoto").takeIf { it != "cov_1001.jpg" }
        }!!
        // decoded in the 16-bit colour the app's image loader asks for
        val served = URL(StandInServerRule.baseUrl() + "media/pub/cover/" + name).openStream()
            .use { BitmapFactory.decodeStream(it, null, BitmapFactory.Options().apply { inPreferredConfig = Bitmap.Config.RGB_565 }) }!!
        // The centre pixel must be strongly blue. The margin under 255 leaves room for JPEG and
        // RGB_565 loss.
        val colour = served.getPixel(served.width / 2, served.height / 2)
        assertTrue(Color.blue(colour) > 200)
        val cover = editor.requireView().findViewById<ImageView>(R.id.ivCoverPhoto)
        // The editor's cover is awaited until its centre pixel equals the served one exactly. That
        // ties the shown image to the stored file, and it only works because both are decoded in
        // the same 16-bit format.
        server.await { (cover.drawable as? BitmapDrawable)?.bitmap?.takeIf { it.getPixel(it.width / 2, it.height / 2) == colour } }
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun aCoverPhotoWhoseCropCannotBeReadGetsTheUploadErrorAlert() {
        val activity = start(server, "bearhug", "honey123")
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA)
        val editor = openEditor(server, activity)
        // a cropped file that holds nothing
        cropCover(activity, editor) { Uri.fromFile(File(activity.cacheDir, "cropped.jpg").apply { writeBytes(ByteArray(0)) }) }
        // An empty crop file leads to the upload error alert, identified here by its message text.
        val alert = dialog(server)
        assertEquals(activity.getString(R.string.and_error_uploading_photo), alert.findViewById<TextView>(android.R.id.message)!!.text.toString())
        // The profile still names the seeded cover, so nothing replaced it on the server.
        assertEquals("cov_1001.jpg", serverGet("user/profile/edit").getJSONObject("results").getJSONObject("details").getString("coverPhoto"))
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun aProfilePhotoConfirmedInTheEditorIsHeldByTheServerAndLeavesNoDialogOpen() {
        val activity = start(server, "bearhug", "honey123")
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA)
        val editor = openEditor(server, activity)
        // The profile photo has its own button and menu, separate from the album and cover
        // entries.
        editor.requireView().findViewById<View>(R.id.btnEditProfilePhoto).performClick()
        pick(ShadowPopupMenu.getLatestPopupMenu(), R.id.menuIndexAlbum)
        // the photo rules, agreed to
        dialog(server).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // A square 40x40 photo is handed back for the gallery request.
        pickPhoto(activity, server.await { shadowOf(activity).nextStartedActivityForResult }!!.intent, "face.jpg", 40, 40)
        // the upload, confirmed
        dialog(server).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // indexPhoto sits directly under results, unlike coverPhoto, which sits under details. The
        // wait ends once it differs from the seeded idx_1001.jpg.
        server.await { serverGet("user/profile/edit").getJSONObject("results").getString("indexPhoto").takeIf { it != "idx_1001.jpg" } }
        // the upload's and the reload's progress dialogs close once the profile is loaded again
        server.await { if (ShadowDialog.getShownDialogs().none { it.isShowing }) true else null }
    }

    @Test
    fun aPhotoDeletedInTheViewerIsGoneFromTheServer() {
        val activity = start(server, "bearhug", "honey123")
        val editor = openEditor(server, activity)
        // The first photo tile opens the viewer on member 1001's two photos.
        editor.requireView().findViewById<View>(R.id.ivPhoto0).performClick()
        val viewer = server.await { activity.top<ProfilePhotosFragment>()?.takeIf { it.photoArray.size == 2 } }!!
        // The first photo's id is kept, to show afterwards that the remaining photo is the other
        // one.
        val first = viewer.photoArray[0].mediaId
        // The owner's button opens the menu that holds the delete entry; the confirm dialog that
        // follows is accepted.
        viewer.requireView().findViewById<View>(R.id.ivOwner).performClick()
        pick(ShadowPopupMenu.getLatestPopupMenu(), R.id.menuDelete)
        dialog(server).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // The viewer dropping to one photo shows the delete answer is back before the server's
        // list is read.
        server.await { if (viewer.photoArray.size == 1) true else null }
        val stored = photos(1001)
        assertEquals(1, stored.length())
        // The surviving photo's id differs from the deleted one, so the right photo was removed.
        assertTrue(stored.getJSONObject(0).getInt("photoId") != first)
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun anUploadCancelledInThePhotoViewerIsNotAddedToTheViewer() {
        val activity = start(server, "bearhug", "honey123")
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA)
        val editor = openEditor(server, activity)
        editor.requireView().findViewById<View>(R.id.ivPhoto0).performClick()
        val viewer = server.await { activity.top<ProfilePhotosFragment>()?.takeIf { it.photoArray.size == 2 } }!!
        viewer.requireView().findViewById<View>(R.id.ivUpload).performClick()
        // The latest popup is awaited until it carries the album entry, so a popup shown earlier
        // is never picked from.
        pick(server.await { ShadowPopupMenu.getLatestPopupMenu()?.takeIf { it.menu.findItem(R.id.menuAlbum) != null } }!!, R.id.menuAlbum)
        pickPhoto(activity, server.await { shadowOf(activity).nextStartedActivityForResult }!!.intent, "lake.jpg", 40, 40)
        // confirmed, visible to everyone, the description skipped, then Cancel in the uploading dialog
        dialog(server).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        server.await { views(dialog(server).window!!.decorView).filterIsInstance<ListView>().firstOrNull() }!!.performItemClick(null, 0, 0)
        // The description dialog is told apart by its etDesc field. It is kept so the loop below
        // can ignore it and find the next dialog.
        val describe = server.await { dialog(server).takeIf { it.findViewById<EditText>(R.id.etDesc) != null } }!!
        // Its negative button skips the description, which starts the upload.
        describe.getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        // one main-thread task at a time, so that Cancel is pressed while the upload is on its way
        var uploading: AlertDialog? = null
        // Runs at most 3000 single main-thread tasks, with a 5 ms sleep after each, until a
        // showing AlertDialog other than the description one appears. lastOrNull takes the newest
        // one.
        for (i in 0 until 3000) {
            shadowOf(Looper.getMainLooper()).runOneTask()
            uploading = ShadowDialog.getShownDialogs().filterIsInstance<AlertDialog>().lastOrNull { it.isShowing && it !== describe }
            if (uploading != null) break
            Thread.sleep(5)
        }
        // Cancel is pressed on the uploading dialog while the upload may still be in flight.
        uploading!!.getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        // the upload's answer, and the list reloaded after it, would be back well within 3 s
        var turns = 0
        // The block yields true only on its 150th call, so this is just a pause that lets any late
        // answer or reload land.
        server.await { if (++turns == 150) true else null }
        // Still two photos, so neither the cancelled upload nor a reload added it to the viewer.
        assertEquals(2, viewer.photoArray.size)
    }

    /** Fills the member's album to 6 photos (the basic level's limit) through the app's upload call. */
    private fun fillAlbum(activity: MainActivity) {
        // One JPEG is encoded and reused for all four uploads.
        val jpeg = jpeg()
        var done = 0
        // Four uploads on top of the two seeded photos make six. Each is sent with an empty
        // description and securityId 0.
        repeat(4) {
            VolleyRestClient.performMultipartRequest(activity, "user/photos/album",
                JSONObject().put("description", "").put("securityId", 0),
                ImageData().also { it.scaledImageArray = jpeg }, object : VolleyResponseHandler() {
                    override fun onResponse(status: Int, jsonObject: JSONObject, jsonArray: JSONArray, params: JSONObject?) {
                        // Only status 1 counts, so a failed upload leaves done below 4 and the
                        // wait below never ends.
                        if (status == 1) done++
                    }
                })
        }
        // All four answers must be back before the editor is opened, so its count already shows 6.
        server.await { if (done == 4) true else null }
    }

    @Test
    fun aBasicMemberAtThePhotoLimitGetsTheLimitAlertInsteadOfThePicker() {
        // This account is the basic member, held to the six-photo limit that fillAlbum has just
        // reached.
        val basic = start(server, "bearhug", "honey123")
        fillAlbum(basic)
        chooseAlbumPhoto(basic)
        val alert = dialog(server)
        // The alert's message reports the count against the limit, trimmed of surrounding
        // whitespace.
        assertEquals("Photos: 6 / 6", alert.findViewById<TextView>(android.R.id.message)!!.text.toString().trim())
        // The neutral button must be visible; this test checks only that it is shown.
        assertEquals(View.VISIBLE, alert.getButton(DialogInterface.BUTTON_NEUTRAL).visibility)
        // No picker was started, so the limit alert took its place.
        assertNull(shadowOf(basic).nextStartedActivityForResult)
    }

    @Test
    fun aPremiumMemberWithAsManyPhotosGetsThePicker() {
        // The premium account gets the same fillAlbum uploads, yet the album entry still opens the
        // system picker.
        val premium = start(server, "cubby", "pass1234")
        fillAlbum(premium)
        chooseAlbumPhoto(premium)
        assertEquals(Intent.ACTION_PICK, server.await { shadowOf(premium).nextStartedActivityForResult }!!.intent.action)
    }
}
