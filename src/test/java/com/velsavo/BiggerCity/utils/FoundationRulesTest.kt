package com.velsavo.BiggerCity.utils

import android.app.Application
import android.os.Looper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stubs.keystore.AndroidKeyStoreProvider

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class FoundationRulesTest {

    @Test
    fun passwordRoundTripsThroughKeyHelper() {
        AndroidKeyStoreProvider.install()
        val ctx = RuntimeEnvironment.getApplication()
        val keyHelper = KeyHelper.getInstance(ctx)!!

        val encrypted = keyHelper.encrypt(ctx, "pässword 1")
        assertFalse(encrypted.contains("pässword"))
        assertNotEquals(encrypted, keyHelper.encrypt(ctx, "pässword 1"))
        assertEquals("pässword 1", keyHelper.decrypt(ctx, encrypted))

        val legacy = keyHelper.generateAESKey(ctx, "pässword 1")
        assertEquals("pässword 1", keyHelper.rsaDecrypt(legacy))
    }

    @Test
    fun limitAlertChoiceReachesEachKindOfCallback() {
        val calls = ArrayList<String>()
        val handlers = listOf(
            object : LimitReachedResponseHandler() {
                override fun retryCallback() { calls.add("retry") }
            },
            object : LimitReachedResponseHandler() {
                override fun onPurgeOldest() { calls.add("onPurgeOldest") }
            },
            object : LimitReachedResponseHandler() {
                override fun purgeOldest() { calls.add("purgeOldest") }
            },
            object : LimitReachedResponseHandler() {
                override fun onResponse(purgeOldest: Boolean) { calls.add("purge=$purgeOldest") }
            },
            object : LimitReachedResponseHandler() {
                override fun onResponse(status: Int) { calls.add("status=$status") }
            })

        for (handler in handlers) {
            handler.sendMessage(handler.obtainMessage(0, false))
        }
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(emptyList<String>(), calls)

        for (handler in handlers) {
            handler.sendMessage(handler.obtainMessage(0, true))
        }
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf("retry", "onPurgeOldest", "purgeOldest", "purge=true", "status=1"), calls)
    }
}
