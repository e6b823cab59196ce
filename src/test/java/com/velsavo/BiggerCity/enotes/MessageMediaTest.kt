package com.velsavo.BiggerCity.enotes

import android.Manifest
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.os.Looper
import android.view.View
import android.widget.CompoundButton
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.media3.exoplayer.ExoPlayer
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.masoudss.lib.WaveformSeekBar
import com.velsavo.BiggerCity.MainActivity
import com.velsavo.BiggerCity.R
import com.velsavo.BiggerCity.billing.UpgradeMembershipFragment
import com.velsavo.BiggerCity.profiles.EditProfileTest.Companion.call
import com.velsavo.BiggerCity.profiles.EditProfileTest.Companion.dialog
import com.velsavo.BiggerCity.profiles.EditProfileTest.Companion.jwtOf
import com.velsavo.BiggerCity.profiles.EditProfileTest.Companion.menu
import com.velsavo.BiggerCity.profiles.EditProfileTest.Companion.rows
import com.velsavo.BiggerCity.profiles.EditProfileTest.Companion.pick
import com.velsavo.BiggerCity.profiles.EditProfileTest.Companion.pickPhoto
import com.velsavo.BiggerCity.profiles.EditProfileTest.Companion.start
import com.velsavo.BiggerCity.profiles.EditProfileTest.Companion.top
import com.velsavo.BiggerCity.profiles.EditProfileTest.Companion.views
import com.velsavo.BiggerCity.profiles.ProfilePhotosFragment
import com.velsavo.BiggerCity.server.StandInServerRule
import com.velsavo.BiggerCity.utils.Authentication
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowPopupMenu
import java.io.File
import java.net.URL
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp")
class MessageMediaTest {
    @get:Rule
    val server = StandInServerRule()

    /** The other member writes first (with its own jwt); the member logs in through the app and opens that thread. */
    private fun openThread(username: String, password: String, partner: String, to: Int): Pair<MainActivity, EnotesThreadFrag> {
        call("POST", "messages", partner, JSONObject().put("toMemberId", "$to").put("message", "Hi there")
            .put("photosList", "").put("msgType", 0).put("sendingTime", "1"))
        val activity = start(server, username, password)
        return activity to thread(activity)
    }

    /** MSG tab -> the newest conversation. */
    private fun thread(activity: MainActivity): EnotesThreadFrag {
        views(activity.window.decorView).filterIsInstance<BottomNavigationView>().first().selectedItemId = R.id.menuMessages
        rows(server, activity, R.id.recyclerEnotes).getChildAt(0).performClick()
        val frag = server.await { activity.top<EnotesThreadFrag>()?.takeIf { (it.adapter?.itemCount ?: 0) > 0 } }!!
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        return frag
    }

    /** The thread's "+" (add) button, then an entry of its share menu. */
    private fun share(frag: EnotesThreadFrag, id: Int) {
        frag.requireView().findViewById<View>(R.id.layoutAdd).performClick()
        pick(ShadowPopupMenu.getLatestPopupMenu(), id)
    }

    /** The share menu's album entry, then the gallery's pick of a blue photo of that name. */
    private fun pickFromGallery(activity: MainActivity, frag: EnotesThreadFrag, name: String) {
        share(frag, R.id.menuAlbum)
        val pickIntent = server.await { shadowOf(activity).nextStartedActivityForResult }!!.intent
        assertEquals(Intent.ACTION_PICK, pickIntent.action)
        pickPhoto(activity, pickIntent, name, 40, 30)
    }

    /** The messages the other member's side holds, newest first, once there are that many. */
    private fun held(jwt: String, withMemberId: Int, count: Int): JSONArray = server.await {
        call("GET", "messages/inbox/$withMemberId?top=20", jwt).getJSONArray("results").takeIf { it.length() == count }
    }!!

    private fun media(path: String, jwt: String): ByteArray {
        val c = URL(StandInServerRule.baseUrl() + "media/" + path).openConnection()
        c.setRequestProperty("Authorization", "Bearer $jwt")
        return c.getInputStream().use { it.readBytes() }
    }

    // A basic member with coins picks a gallery photo and sends it as disappearing; it
    // reaches the partner, costs the level's price, and opens once for the receiver only.
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun aDisappearingPhotoPickedFromTheGalleryIsPaidForAndOpensOnceForTheReceiver() {
        val bear = jwtOf("bearhug", "honey123")
        val (activity, frag) = openThread("chaserjoe", "joejoe99", bear, 1003)
        pickFromGallery(activity, frag, "lake.jpg")
        val confirm = dialog(server)
        val disappearing = server.await {
            views(confirm.window!!.decorView).filterIsInstance<CompoundButton>().firstOrNull { it.isShown }
        }!!
        disappearing.performClick()
        assertTrue(disappearing.isChecked)
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        val photo = held(bear, 1003, 2).getJSONObject(0)
        assertEquals(15, photo.getInt("msgType"))
        val joe = Authentication(activity).jwt
        assertEquals(190, call("GET", "messages/ephoto", joe).getJSONObject("results").getInt("balance"))
        // the receiver taps it in the thread: the viewer shows it with a countdown of its ten
        // seconds and closes by itself at their end; a second tap finds it expired
        val id = photo.getInt("enoteId")
        val receiver = start(server, "bearhug", "honey123")
        views(receiver.window.decorView).filterIsInstance<BottomNavigationView>().first().selectedItemId = R.id.menuMessages
        rows(server, receiver, R.id.recyclerEnotes).getChildAt(0).performClick()
        fun open(shown: Int): View {
            server.await { views(receiver.window.decorView).firstOrNull { it.id == R.id.ivAdPhoto && it.tag == id && it.isShown } }!!.performClick()
            return server.await {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
                receiver.top<ProfilePhotosFragment>()?.requireView()?.takeIf { it.findViewById<View>(shown).isShown }
            }!!
        }
        val viewer = open(R.id.layoutTimer)
        val seen = views(viewer).first { it.id == R.id.ivPhoto && it.isShown } as ImageView
        assertEquals(40, (seen.drawable as BitmapDrawable).bitmap.width)
        // the timer bar is determinate and laid out; its max is the ttl in ms (startCountDownTimer
        // sets it after setProgressBarValues) and its progress falls with the countdown
        val bar = viewer.findViewById<ProgressBar>(R.id.pbTimer)
        assertFalse(bar.isIndeterminate)
        assertEquals(10000, bar.max)
        assertTrue(bar.width > 0)
        val first = bar.progress
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(8500))
        assertEquals("1", viewer.findViewById<TextView>(R.id.tvTimer).text.toString())
        assertTrue(bar.progress in 1000 until first)
        assertTrue(viewer.isAttachedToWindow)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        server.await { if (receiver.top<ProfilePhotosFragment>() == null) true else null }
        server.await { call("GET", "messages/ephoto/$id", bear).getJSONObject("results").takeIf { it.getLong("ttl") == 0L } }
        val expired = open(R.id.tvEphemeralExpired)
        assertEquals(receiver.getString(R.string.ephemeral_expired), expired.findViewById<TextView>(R.id.tvEphemeralExpired).text.toString())
        assertFalse(expired.findViewById<View>(R.id.layoutTimer).isShown)
        // the sender never opens it
        assertEquals(0, call("GET", "messages/ephoto/$id", joe).getInt("status"))
    }

    // A recorded voice message reaches the partner's thread, which plays it from the server.
    @Test
    fun aVoiceMessageReachesThePartner() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO)
        val cubby = jwtOf("cubby", "pass1234")
        val (activity, frag) = openThread("bearhug", "honey123", cubby, 1001)
        share(frag, R.id.menuAudio)
        val recorder = server.await { frag.childFragmentManager.findFragmentByTag("audioRecordFrag") as AudioRecordDialogFragment? }!!
        val record = recorder.dialog!!.findViewById<View>(R.id.btnRecord)
        record.performClick()
        record.performClick()
        // The microphone cannot record here: the clip it would have written (a tenth of a second
        // of tone, as PCM WAV) is put in its file.
        val clip = ByteBuffer.allocate(844).order(ByteOrder.LITTLE_ENDIAN).put("RIFF".toByteArray()).putInt(836)
            .put("WAVEfmt ".toByteArray()).putInt(16).putShort(1).putShort(1).putInt(8000).putInt(8000).putShort(1)
            .putShort(8).put("data".toByteArray()).putInt(800).put(ByteArray(800) { if (it % 8 < 4) 64 else -64 }).array()
        File(recorder.getAudioFilePath()).writeBytes(clip)
        (recorder.dialog as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        val voice = held(cubby, 1001, 2).getJSONObject(0)
        assertEquals(5, voice.getInt("msgType"))
        val path = "prot/enotes_audio/" + voice.getJSONObject("media").getString("filename")
        assertArrayEquals(clip, media(path, cubby))
        // the partner's thread fetches the clip from the server to draw its waveform, and a tap
        // on play plays it from there
        val thread = thread(start(server, "cubby", "pass1234"))
        val row = server.await { views(thread.requireView()).filterIsInstance<WaveformSeekBar>().firstOrNull { it.isShown && !it.sample.isNullOrEmpty() } }!!.parent as View
        row.findViewById<View>(R.id.ivPlayPause).performClick()
        val player = EnotesThreadFrag::class.java.getDeclaredField("exoPlayer").apply { isAccessible = true }.get(thread) as ExoPlayer
        assertEquals(StandInServerRule.baseUrl() + "media/" + path, player.currentMediaItem!!.localConfiguration!!.uri.toString())
    }

    // A voice message sent past a basic member's daily limit keeps its failed row;
    // once its recording is gone from the cache, a tap on play shows the row as failed.
    @Test
    fun aFailedVoiceMessageWhoseRecordingIsGoneShowsAsFailed() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO)
        val bear = jwtOf("bearhug", "honey123")
        for (i in 1..20) call("POST", "messages", bear, JSONObject().put("toMemberId", "1002").put("message", "note $i")
            .put("photosList", "").put("msgType", 0).put("sendingTime", "$i"))
        val (_, frag) = openThread("bearhug", "honey123", jwtOf("cubby", "pass1234"), 1001)
        share(frag, R.id.menuAudio)
        val recorder = server.await { frag.childFragmentManager.findFragmentByTag("audioRecordFrag") as AudioRecordDialogFragment? }!!
        val record = recorder.dialog!!.findViewById<View>(R.id.btnRecord)
        record.performClick()
        record.performClick()
        // The microphone cannot record here: a tenth of a second of tone (PCM WAV) is put in its file.
        val clip = File(recorder.getAudioFilePath())
        clip.writeBytes(ByteBuffer.allocate(844).order(ByteOrder.LITTLE_ENDIAN).put("RIFF".toByteArray()).putInt(836)
            .put("WAVEfmt ".toByteArray()).putInt(16).putShort(1).putShort(1).putInt(8000).putInt(8000).putShort(1)
            .putShort(8).put("data".toByteArray()).putInt(800).put(ByteArray(800) { if (it % 8 < 4) 64 else -64 }).array())
        (recorder.dialog as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        server.await {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
            views(frag.requireView()).firstOrNull { it.id == R.id.ivFailed && it.isShown }
        }
        // The system clears the app's cache: done here by code.
        assertTrue(clip.delete())
        views(frag.requireView()).first { it.id == R.id.ivPlayPause && it.isShown }.performClick()
        server.await {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
            views(frag.requireView()).firstOrNull { it.id == R.id.layoutAudioFailed && it.isShown }
        }
    }

    // A photo picked from the gallery reaches the partner, whose thread shows it as the server
    // serves it; the sender's tap on his own photo opens it in the viewer.
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun aPhotoFromTheGalleryShowsForThePartnerAndOpensForTheSender() {
        val cubby = jwtOf("cubby", "pass1234")
        val (activity, frag) = openThread("bearhug", "honey123", cubby, 1001)
        pickFromGallery(activity, frag, "dunes.jpg")
        dialog(server).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        val photo = held(cubby, 1001, 2).getJSONObject(0)
        assertEquals(3, photo.getInt("msgType"))
        val filename = photo.getJSONObject("media").getString("filename")
        // the sender taps his own photo (its row tagged with the message's id): the viewer opens on it
        server.await { views(frag.requireView()).firstOrNull { it.id == R.id.ivAdPhoto && it.isShown && it.tag == photo.getInt("enoteId") } }!!.performClick()
        server.await { activity.top<ProfilePhotosFragment>()?.takeIf { v -> v.photoArray.any { it.filename == filename } } }
        // the partner's row holds the blue photo the server serves
        val thread = thread(start(server, "cubby", "pass1234"))
        server.await {
            views(thread.requireView()).filterIsInstance<ImageView>().firstOrNull { it.id == R.id.ivAdPhoto && it.isShown }
                ?.let { (it.drawable as? BitmapDrawable)?.bitmap }?.takeIf { Color.blue(it.getPixel(it.width / 2, it.height / 2)) > 200 }
        }
    }

    // Share location: the member's location is sent as a message the partner receives.
    @Test
    fun aSharedLocationReachesThePartner() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION)
        val cubby = jwtOf("cubby", "pass1234")
        val (activity, frag) = openThread("bearhug", "honey123", cubby, 1001)
        share(frag, R.id.menuLocation)
        server.await { activity.top<SendLocationFragment>() }!!.requireView().findViewById<View>(R.id.btnSendCurrent).performClick()
        val geo = held(cubby, 1001, 2).getJSONObject(0).also { assertEquals(6, it.getInt("msgType")) }
            .getJSONObject("media").getJSONObject("geo")
        assertEquals(Authentication(activity).geoLat, geo.getDouble("lat"), 1e-6)
        // the sender's thread shows it with the server's id
        server.await { frag.adapter?.let { a -> (0 until a.itemCount).map { a.get(it) }.firstOrNull { it.msgType == 6 && it.enoteId > 0 } } }
    }

    // Photos picked from the member's own album are sent.
    @Test
    fun albumPhotosAreSent() {
        val cubby = jwtOf("cubby", "pass1234")
        val (activity, frag) = openThread("bearhug", "honey123", cubby, 1001)
        share(frag, R.id.menuProfile)
        val picker = server.await { frag.childFragmentManager.findFragmentByTag("EnotePhotoDialogFragment") as EnotePhotoDialogFragment? }!!
        val grid = server.await { picker.dialog!!.findViewById<RecyclerView>(R.id.recyclerPrivatePhoto).takeIf { it.childCount > 0 } }!!
        grid.getChildAt(0).performClick()
        (picker.dialog as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        val sent = held(cubby, 1001, 2).getJSONObject(0)
        assertEquals(2, sent.getInt("msgType"))
        val own = call("GET", "users/1001/photos", Authentication(activity).jwt).getJSONArray("results")
        assertEquals(own.getJSONObject(0).getInt("photoId"), sent.getJSONArray("photos").getJSONObject(0).getInt("photoId"))
    }

    // Message settings saved come back when the screen is opened again.
    @Test
    fun messageSettingsSavedComeBack() {
        val activity = start(server, "cubby", "pass1234")
        views(activity.window.decorView).filterIsInstance<BottomNavigationView>().first().selectedItemId = R.id.menuMessages
        server.await { activity.top<EnotesFragContainer>() }
        menu(activity, R.id.menuOptions)
        var settings = server.await { activity.top<EnotesSettingsFragment>()?.takeIf { it.requireView().findViewById<View>(R.id.svSettings).isShown } }!!
        settings.requireView().findViewById<CompoundButton>(R.id.swSendRR).performClick()
        settings.requireView().findViewById<View>(R.id.inputSave).performClick()
        val choices = dialog(server)
        choices.listView.performItemClick(null, 2, 0)
        menu(activity, R.id.menuSave)
        server.await { if (activity.top<EnotesSettingsFragment>() == null) true else null }
        menu(activity, R.id.menuOptions)
        settings = server.await { activity.top<EnotesSettingsFragment>()?.takeIf { it.requireView().findViewById<View>(R.id.svSettings).isShown } }!!
        assertFalse(settings.requireView().findViewById<CompoundButton>(R.id.swSendRR).isChecked)
        assertEquals(activity.getString(R.string.msg_save_3_months), settings.requireView().findViewById<TextView>(R.id.tvSave).text.toString())
    }

    // A basic member's read-receipt setting stored off (from a premium time) shows as stored, with
    // no upgrade screen.
    @Test
    fun aBasicMembersReadReceiptSettingStoredOffShowsAsStoredWithNoUpgradeScreen() {
        val bear = jwtOf("bearhug", "honey123")
        call("POST", "messages/settings", bear, JSONObject().put("sendRR", false).put("autoExpire", 30).put("persBlasts", 0).put("commBlasts", 0))
        val activity = start(server, "bearhug", "honey123")
        views(activity.window.decorView).filterIsInstance<BottomNavigationView>().first().selectedItemId = R.id.menuMessages
        server.await { activity.top<EnotesFragContainer>() }
        menu(activity, R.id.menuOptions)
        val settings = server.await { activity.top<EnotesSettingsFragment>()?.takeIf { it.requireView().findViewById<View>(R.id.svSettings).isShown } }!!
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        assertEquals(null, activity.top<UpgradeMembershipFragment>())
        val sendRR = settings.requireView().findViewById<CompoundButton>(R.id.swSendRR)
        assertFalse(sendRR.isChecked)
    }

    // At a basic member's daily limit a message fails; once an ad's reward extends
    // the limit, a tap on the failed row resends it.
    @Test
    fun aFailedMessageResendsOnceTheLimitIsExtended() {
        val bear = jwtOf("bearhug", "honey123")
        for (i in 1..20) call("POST", "messages", bear, JSONObject().put("toMemberId", "1002").put("message", "note $i")
            .put("photosList", "").put("msgType", 0).put("sendingTime", "$i"))
        val cubby = jwtOf("cubby", "pass1234")
        val (activity, frag) = openThread("bearhug", "honey123", cubby, 1001)
        activity.findViewById<TextView>(R.id.etMessage).text = "one more"
        activity.findViewById<View>(R.id.btnSend).performClick()
        val failed = server.await {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
            views(frag.requireView()).firstOrNull { it.id == R.id.ivFailed && it.isShown }
        }!!
        // No ad can be shown here: the reward call the app makes after a watched ad is made for it.
        assertEquals(1, call("POST", "messages/limitreward", Authentication(activity).jwt).getInt("status"))
        failed.performClick()
        dialog(server).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        server.await {
            call("GET", "messages/inbox/1001?top=20", cubby).getJSONArray("results").getJSONObject(0).takeIf { it.getString("message") == "one more" }
        }
    }
}
