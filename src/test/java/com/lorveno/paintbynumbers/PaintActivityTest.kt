/*
 * Robolectric tests drive the paint screen as a user would and check the outcome in the pixels of
 * its bitmap, using native graphics so that colours can be read. openFromMain clicks the first
 * catalogue picture, takes the intent MainActivity started for a result and builds PaintActivity
 * from it. open and the other builders then wait until the ColourImageView holds a bitmap, because
 * every pixel helper dereferences it. Each test touches the centre or clicks swatches, buttons and
 * menu items. It then checks pixel colours, which swatch is selected, the bytes kept in storage at
 * the user's copy path, the next started activity and the result code.
 */
package com.lorveno.paintbynumbers

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.github.chrisbanes.photoview.ColourImageView
import com.lorveno.kidscoloring.R
import com.lorveno.paintbynumbers.mobile.finish.FinishPaintActivity
import com.lorveno.paintbynumbers.mobile.main.MainActivity
import com.lorveno.paintbynumbers.mobile.paint.ExtraStringProvider
import com.lorveno.paintbynumbers.mobile.paint.PaintActivity
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import android.app.AlertDialog
import android.content.DialogInterface

@GraphicsMode(GraphicsMode.Mode.NATIVE)
class PaintActivityTest : AppTest() {
    /**
     * The centre pixel of the fish as loaded, before any paint; loading, recreating and restoring
     * must all bring it back.
     */
    private val fishColour = Color.rgb(129, 212, 250)
    /**
     * Once formatted with uid, this is the storage path of the user's painted copy. Intents refer
     * to the copy with a leading "/", while catalogue picture paths have no slash in front.
     */
    private val fishCopy = "users/%s/animals/fish.png"

    /** Taps the first picture of the catalogue (the fish) and opens the paint screen it asks for. */
    private fun openFromMain(): Pair<PaintActivity, Intent> {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val grid = main.findViewById<RecyclerView>(R.id.rvImages)
        // The grid fills after setup returns, so clicking child 0 any earlier would find no child.
        waitUntil { grid.childCount > 0 }
        grid.getChildAt(0).performClick()
        val started = shadowOf(main).nextStartedActivityForResult
        // Only a start for result is captured here, and its request code must be 100.
        assertEquals(100, started.requestCode)
        return open(started.intent) to started.intent
    }

    private fun open(intent: Intent): PaintActivity {
        val activity = Robolectric.buildActivity(PaintActivity::class.java, intent).setup().get()
        // The picture arrives after setup; without this wait, centre and corner would throw on the
        // null bitmap.
        waitUntil { paintView(activity).getmBitmap() != null }
        return activity
    }

    private fun fishIntent(url: String) = Intent(app, PaintActivity::class.java)
        .putExtra("extra_category_id", "animals").putExtra("extra_image_name", "Fish")
        .putExtra("extra_image_url", url).putExtra("extra_image_original_url", "catalogue/animals/fish.png")

    private fun paintView(activity: PaintActivity) = activity.findViewById<ColourImageView>(R.id.ivPaint)

    /**
     * Uses bitmap coordinates, not view ones: for a 400×300 bitmap this reads pixel (200, 150).
     */
    private fun centre(activity: PaintActivity) = paintView(activity).getmBitmap()!!.let { it.getPixel(it.width / 2, it.height / 2) }

    /**
     * One pixel in from the top-left corner, outside the fish, so it must stay white through every
     * fill.
     */
    private fun corner(activity: PaintActivity) = paintView(activity).getmBitmap()!!.getPixel(1, 1)

    private fun touchCentre(activity: PaintActivity) {
        val view = paintView(activity)
        val now = SystemClock.uptimeMillis()
        // The tests rely on a lone ACTION_DOWN with no UP to fill a region; each test reads the
        // new colour right after this call.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, view.width / 2f, view.height / 2f, 0))
    }

    /**
     * Long.MAX_VALUE lifts the size limit. The task is read without waiting, so a missing file, a
     * failed download and an unfinished download all give null.
     */
    private fun stored(path: String) = storage.child(path).getBytes(Long.MAX_VALUE).let { task -> if (task.isSuccessful) task.result else null }

    @Test
    fun tappingAPictureOpensItForPainting() {
        // For a catalogue picture, the url and the original url are the same path. The title is
        // the image name, and red is selected before any click.
        val (activity, intent) = openFromMain()
        assertEquals("animals", intent.getStringExtra("extra_category_id"))
        assertEquals("Fish", intent.getStringExtra("extra_image_name"))
        assertEquals("catalogue/animals/fish.png", intent.getStringExtra("extra_image_url"))
        assertEquals("catalogue/animals/fish.png", intent.getStringExtra("extra_image_original_url"))
        assertEquals("Fish", activity.title)
        assertEquals(fishColour, centre(activity))
        assertEquals(Color.WHITE, corner(activity))
        assertTrue(activity.findViewById<ImageView>(R.id.ivRed).isSelected)
    }

    /**
     * Blue replaces red as the only selected swatch. One touch fills the centre region but not the
     * white corner, and it marks the view as changed.
     */
    @Test
    fun aTouchFillsTheTouchedRegionWithTheChosenColour() {
        val (activity, _) = openFromMain()
        activity.findViewById<View>(R.id.ivBlue).performClick()
        assertTrue(activity.findViewById<ImageView>(R.id.ivBlue).isSelected)
        assertFalse(activity.findViewById<ImageView>(R.id.ivRed).isSelected)
        touchCentre(activity)
        assertEquals(activity.getColor(R.color.colorBlue), centre(activity))
        assertEquals(Color.WHITE, corner(activity))
        assertTrue(paintView(activity).isChanged)
    }

    @Test
    fun eachSwatchPaintsItsOwnColour() {
        val (activity, _) = openFromMain()
        val swatches = listOf(R.id.ivRed to R.color.colorRed, R.id.ivOrange to R.color.colorOrange, R.id.ivYellow to R.color.colorYellow,
            R.id.ivGreen to R.color.colorGreen, R.id.ivBlue to R.color.colorBlue, R.id.ivPurple to R.color.colorPurple,
            R.id.ivBrown to R.color.colorBrown, R.id.ivPink to R.color.colorPink)
        // Each round refills the same centre region, so every colour must overwrite the previous
        // one. The filter must find exactly the clicked swatch selected.
        for ((swatch, colour) in swatches) {
            activity.findViewById<View>(swatch).performClick()
            touchCentre(activity)
            assertEquals(activity.getColor(colour), centre(activity))
            assertEquals(listOf(swatch), swatches.map { it.first }.filter { activity.findViewById<View>(it).isSelected })
        }
    }

    @Test
    fun doneStoresAChangedPaintingAndOpensTheFinishScreen() {
        val (activity, _) = openFromMain()
        touchCentre(activity)
        // Taken before the click, so the date extra of the finish intent can be bounded on both
        // sides.
        val before = System.currentTimeMillis()
        activity.findViewById<View>(R.id.btnDone).performClick()
        // The saving message shows at once, but the activity finishes only after the save, hence
        // the wait.
        assertEquals(activity.getString(R.string.saving_paint), activity.title)
        waitUntil { activity.isFinishing }
        val png = stored(fishCopy.format(uid))!!
        // The stored bytes must start with the PNG signature.
        assertArrayEquals(byteArrayOf(0x89.toByte(), 'P'.code.toByte(), 'N'.code.toByte(), 'G'.code.toByte()), png.copyOf(4))
        val finish = shadowOf(activity).nextStartedActivity
        assertEquals(FinishPaintActivity::class.java.name, finish.component!!.className)
        // The finish screen gets the user's copy with a leading slash, not the catalogue path.
        assertEquals("/" + fishCopy.format(uid), finish.getStringExtra("extra_image_url"))
        assertTrue(finish.getLongExtra("extra_image_date", 0) in before..System.currentTimeMillis())
        // RESULT_OK here, against RESULT_CANCELED in the next test, tells a saved painting apart
        // from an untouched one.
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
    }

    /**
     * With nothing painted, Done finishes at once with no wait, shows the catalogue original and
     * stores nothing.
     */
    @Test
    fun doneOnAnUnchangedPictureShowsTheOriginal() {
        val (activity, _) = openFromMain()
        activity.findViewById<View>(R.id.btnDone).performClick()
        assertTrue(activity.isFinishing)
        assertEquals("catalogue/animals/fish.png", shadowOf(activity).nextStartedActivity.getStringExtra("extra_image_url"))
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).resultCode)
        assertNull(stored(fishCopy.format(uid)))
    }

    /**
     * Home and back both leave without opening the finish screen. Only a painted picture is stored
     * and answered with RESULT_OK.
     */
    @Test
    fun leavingSavesOnlyAChangedPicture() {
        val (unchanged, _) = openFromMain()
        unchanged.findViewById<View>(R.id.btnHome).performClick()
        assertTrue(unchanged.isFinishing)
        assertEquals(Activity.RESULT_CANCELED, shadowOf(unchanged).resultCode)
        assertNull(stored(fishCopy.format(uid)))

        val (changed, _) = openFromMain()
        touchCentre(changed)
        // Back on a painted picture saves before finishing, so the finish must be waited for.
        changed.onBackPressed()
        waitUntil { changed.isFinishing }
        assertEquals(Activity.RESULT_OK, shadowOf(changed).resultCode)
        assertTrue(stored(fishCopy.format(uid)) != null)
        // generateSequence drains every started activity until it gets null; none of them may be
        // the finish screen.
        assertTrue(generateSequence { shadowOf(changed).nextStartedActivity }.none { it.component!!.className == FinishPaintActivity::class.java.name })
    }

    /**
     * Built on missing.png, so the view has no picture to work with: Done must not finish the
     * activity, while back must.
     */
    @Test
    fun beforeThePictureHasLoadedOnlyLeavingWorks() {
        val activity = Robolectric.buildActivity(PaintActivity::class.java, fishIntent("catalogue/animals/missing.png")).setup().get()
        activity.findViewById<View>(R.id.btnDone).performClick()
        assertFalse(activity.isFinishing)
        activity.onBackPressed()
        assertTrue(activity.isFinishing)
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).resultCode)
    }

    @Test
    fun aRecreatedScreenLoadsThePictureAgain() {
        // recreate() gives a new activity instance, whose view must again reach a bitmap with the
        // fish's centre colour.
        val controller = Robolectric.buildActivity(PaintActivity::class.java, fishIntent("catalogue/animals/fish.png")).setup()
        waitUntil { paintView(controller.get()).getmBitmap() != null }
        val activity = controller.recreate().get()
        waitUntil { paintView(activity).getmBitmap() != null }
        assertEquals(fishColour, centre(activity))
    }

    @Test
    fun homeAndStartAgainShowTheirWordsAndATapOnTheWordPressesTheButton() {
        val (activity, _) = openFromMain()
        // Delete comes first because Home finishes the activity. Each label is the second child of
        // the frame around its button.
        for ((button, word) in listOf(R.id.btnDelete to R.string.restore, R.id.btnHome to R.string.home)) {
            val frame = activity.findViewById<View>(button).parent as ViewGroup
            val label = frame.getChildAt(1) as TextView
            assertEquals(activity.getString(word), label.text.toString())
            assertTrue(label.isShown)
            val now = SystemClock.uptimeMillis()
            for (action in listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP)) {
                // A DOWN and an UP at the centre of the frame, not the button, must still press
                // the button.
                frame.dispatchTouchEvent(MotionEvent.obtain(now, now, action, frame.width / 2f, frame.height / 2f, 0))
            }
            waitUntil { true }
        }
        // Both presses took effect: Delete opened the restore dialog, and Home finished the
        // activity.
        assertTrue(ShadowDialog.getLatestDialog().isShowing)
        assertTrue(activity.isFinishing)
    }

    @Test
    fun restoreDeletesTheUsersCopyAndReloadsTheOriginal() {
        // Runs once per exit button. Each round stores a three-byte copy and opens it by its
        // leading-slash url.
        for (leave in listOf(R.id.btnHome, R.id.btnDone)) {
            store(fishCopy.format(uid), byteArrayOf(1, 2, 3))
            val activity = Robolectric.buildActivity(PaintActivity::class.java, fishIntent("/" + fishCopy.format(uid))).setup().get()
            // Restore from the menu asks first; the negative button must leave the copy in
            // storage.
            shadowOf(activity).clickMenuItem(R.id.restore)
            (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
            assertTrue(stored(fishCopy.format(uid)) != null)

            // Confirming deletes the copy and brings the catalogue fish back into the view.
            shadowOf(activity).clickMenuItem(R.id.restore)
            (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
            waitUntil { paintView(activity).getmBitmap() != null }
            assertNull(stored(fishCopy.format(uid)))
            assertEquals(fishColour, centre(activity))
            activity.findViewById<View>(leave).performClick()
            // Either exit reports RESULT_OK after a restore, even though nothing was painted
            // since.
            assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        }
    }

    /**
     * A copy exists, but the picture was opened from the catalogue url. Restoring must reset the
     * painting and leave the copy's bytes untouched.
     */
    @Test
    fun restoreKeepsCopiesThatThePictureIsNotFrom() {
        store(fishCopy.format(uid), byteArrayOf(1, 2, 3))
        val activity = open(fishIntent("catalogue/animals/fish.png"))
        touchCentre(activity)
        activity.findViewById<View>(R.id.btnDelete).performClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        waitUntil { !paintView(activity).isChanged }
        assertEquals(fishColour, centre(activity))
        assertArrayEquals(byteArrayOf(1, 2, 3), stored(fishCopy.format(uid)))
    }

    /**
     * Done on a painted picture starts the save. With no wait in between, Delete must then show no
     * dialog, and Done must be disabled.
     */
    @Test
    fun noRestoreDialogWhileSaving() {
        val (activity, _) = openFromMain()
        touchCentre(activity)
        activity.findViewById<View>(R.id.btnDone).performClick()
        activity.findViewById<View>(R.id.btnDelete).performClick()
        assertNull(ShadowDialog.getLatestDialog())
        assertFalse(activity.findViewById<View>(R.id.btnDone).isEnabled)
    }

    @Test
    fun theFileNameIsTheLastPartOfTheUrl() {
        // The name is everything after the last slash, so a url without a slash is returned whole.
        for ((url, name) in listOf("/users/u/animals/fish.png" to "fish.png", "fish.png" to "fish.png")) {
            // The activity is only constructed, not set up; the provider reads the url from the
            // intent it was built with.
            val activity = Robolectric.buildActivity(PaintActivity::class.java, Intent().putExtra("extra_image_url", url)).get()
            assertEquals(name, ExtraStringProvider(1, activity)())
        }
    }
}
