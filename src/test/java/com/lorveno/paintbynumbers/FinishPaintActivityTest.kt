/*
 * Checks the finish screen: it shows a saved painting, can save it to the gallery, and leaves for
 * MainActivity. start uploads a copy of the catalogue fish to the user's folder, opens the screen
 * on it and waits for its bitmap. The tests then drive buttons, menu items and permission results,
 * and read the started intents, content-resolver statements and snackbar.
 */
package com.lorveno.paintbynumbers

import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.drawable.BitmapDrawable
import android.net.Uri
import android.provider.MediaStore
import android.widget.ImageView
import android.widget.TextView
import com.lorveno.kidscoloring.R
import com.lorveno.paintbynumbers.mobile.finish.FinishPaintActivity
import com.lorveno.paintbynumbers.mobile.main.MainActivity
import nl.dionsegijn.konfetti.KonfettiView
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import java.io.ByteArrayOutputStream

class FinishPaintActivityTest : AppTest() {
    /**
     * Format this with the user id. The leading slash that start adds matches the user-copy form
     * of imageUrl.
     */
    private val painting = "users/%s/animals/fish.png"

    private fun start(loaded: Boolean = true): FinishPaintActivity {
        if (loaded) store(painting.format(uid), storage.child("catalogue/animals/fish.png").getBytes(Long.MAX_VALUE).result)
        val intent = Intent(app, FinishPaintActivity::class.java).putExtra("extra_image_name", "Fish")
            .putExtra("extra_image_url", "/" + painting.format(uid)).putExtra("extra_image_date", 7L)
        val activity = Robolectric.buildActivity(FinishPaintActivity::class.java, intent).setup().get()
        // activity.bitmap throws until the painting has loaded, so runCatching turns that into the
        // wait condition.
        if (loaded) waitUntil { runCatching { activity.bitmap }.isSuccess }
        return activity
    }

    private fun seenVideoJustNow() = app.getSharedPreferences(app.packageName + "_preferences", Context.MODE_PRIVATE)
        .edit().putLong("ad_video_seen", System.currentTimeMillis()).commit()

    private fun snackbarText(activity: FinishPaintActivity): String {
        // The view is looked up on each call because the snackbar view exists only once it is
        // shown.
        val text = { activity.window.decorView.findViewById<TextView>(com.google.android.material.R.id.snackbar_text) }
        waitUntil { text() != null }
        return text().text.toString()
    }

    /** The next screen started, which must be MainActivity as a new task of its own. */
    private fun assertMainStartedAsNewTask(activity: FinishPaintActivity) {
        val main = shadowOf(activity).nextStartedActivity
        assertEquals(MainActivity::class.java.name, main.component!!.className)
        // The flags must match exactly: MainActivity replaces the whole task, with no other flags.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK, main.flags)
    }

    @Test
    fun showsThePaintingWithConfettiAndAnotherGoesThroughTheInterstitial() {
        val activity = start()
        val shown = (activity.findViewById<ImageView>(R.id.ivImage).drawable as BitmapDrawable).bitmap
        assertSame(activity.bitmap, shown)
        assertTrue(activity.findViewById<KonfettiView>(R.id.viewKonfetti).isActive())
        // The first Another goes through the interstitial loaded at start, and MainActivity starts
        // after it.
        activity.findViewById<android.view.View>(R.id.btnAnother).performClick()
        assertMainStartedAsNewTask(activity)
        // The interstitial is spent now, so the next Another starts MainActivity itself.
        activity.findViewById<android.view.View>(R.id.btnAnother).performClick()
        assertMainStartedAsNewTask(activity)
    }

    @Test
    fun backAndUpLeaveThroughALoadedInterstitialOnly() {
        val withAd = start()
        // Back with a loaded interstitial starts MainActivity but leaves this screen open. Up
        // afterwards, with the interstitial spent, finishes it.
        withAd.onBackPressed()
        assertMainStartedAsNewTask(withAd)
        assertFalse(withAd.isFinishing)
        shadowOf(withAd).clickMenuItem(android.R.id.home)
        assertTrue(withAd.isFinishing)

        // A video seen just now means no interstitial is loaded, so Up finishes the screen at
        // once.
        seenVideoJustNow()
        val withoutAd = start()
        shadowOf(withoutAd).clickMenuItem(android.R.id.home)
        assertTrue(withoutAd.isFinishing)
    }

    @Test
    fun saveWritesThePngToTheGallery() {
        val activity = start()
        val resolver = shadowOf(activity.contentResolver)
        val png = ByteArrayOutputStream()
        // The output stream for the first inserted gallery row is captured in png.
        resolver.registerOutputStream(Uri.parse(MediaStore.Images.Media.EXTERNAL_CONTENT_URI.toString() + "/1"), png)
        shadowOf(activity).clickMenuItem(R.id.save)
        val row = resolver.insertStatements.single().contentValues
        assertEquals("Pictures/KidsColoring", row.getAsString(MediaStore.Images.Media.RELATIVE_PATH))
        assertEquals("image/png", row.getAsString(MediaStore.Images.Media.MIME_TYPE))
        assertEquals("Fish", row.getAsString(MediaStore.Images.Media.DISPLAY_NAME))
        // The row is inserted as pending, and the update clears that once the bytes are written,
        // so the gallery never lists a half-written file.
        assertEquals(1, row.getAsInteger(MediaStore.Images.Media.IS_PENDING))
        assertEquals(0, resolver.updateStatements.single().contentValues.getAsInteger(MediaStore.Images.Media.IS_PENDING))
        assertArrayEquals(byteArrayOf(0x89.toByte(), 'P'.code.toByte()), png.toByteArray().copyOf(2))
        assertEquals(activity.getString(R.string.paint_saved), snackbarText(activity))
    }

    @Test
    fun nothingIsSavedBeforeThePaintingHasLoaded() {
        val activity = start(loaded = false)
        shadowOf(activity).clickMenuItem(R.id.save)
        assertTrue(shadowOf(activity.contentResolver).insertStatements.isEmpty())
    }

    @Test
    fun aDeniedPermissionSaysNotSaved() {
        val activity = start()
        activity.onRequestPermissionsResult(100, arrayOf(android.Manifest.permission.WRITE_EXTERNAL_STORAGE), intArrayOf(PackageManager.PERMISSION_DENIED))
        assertEquals(activity.getString(R.string.paint_not_saved), snackbarText(activity))
        // A denial only reports the failure and opens no other screen.
        assertNull(shadowOf(activity).nextStartedActivity)
    }
}
