/*
 * Checks the main catalogue screen against the catalogue data: launch, category chips, localised
 * names, badges, the merge of the user's stored copies, grid spacing and the reload after
 * painting. start opens MainActivity from the launcher intent and waits for the first grid cells.
 * shownNames reads the bound cells and marks a visible badge with a star.
 */
package com.lorveno.paintbynumbers

import android.app.Activity
import android.graphics.Rect
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.main.ImageAdapter
import com.google.android.material.chip.Chip
import com.google.android.material.chip.ChipGroup
import com.google.firebase.auth.FirebaseAuth
import com.lorveno.kidscoloring.R
import com.lorveno.paintbynumbers.mobile.main.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import java.util.Locale

class MainActivityTest : AppTest() {

    private fun start(): MainActivity {
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        // The launcher entry must resolve to MainActivity itself.
        assertEquals(MainActivity::class.java.name, launch.component!!.className)
        val activity = Robolectric.buildActivity(MainActivity::class.java, launch).setup().get()
        // start returns only after the first category's images are bound.
        waitUntil { shownNames(activity).isNotEmpty() }
        return activity
    }

    private fun chips(activity: MainActivity) = activity.findViewById<ChipGroup>(R.id.chipsCategories).let { group ->
        (0 until group.childCount).map { group.getChildAt(it) as Chip }
    }

    private fun grid(activity: MainActivity) = activity.findViewById<RecyclerView>(R.id.rvImages)

    /**
     * The adapter's list gives the urls and metadata that the cells don't show.
     */
    private fun images(activity: MainActivity) = (grid(activity).adapter as ImageAdapter).images

    /** The names bound in the grid, with a star for a shown badge. */
    private fun shownNames(activity: MainActivity) = grid(activity).let { grid ->
        (0 until grid.childCount).map { grid.getChildAt(it) }.map { cell ->
            cell.findViewById<TextView>(R.id.tvName).text.toString() +
                if (cell.findViewById<ImageView>(R.id.ivBadge).visibility == View.VISIBLE) "*" else ""
        }
    }

    @Test
    fun launcherStartsTheCatalogue() {
        val activity = start()
        assertTrue(activity.supportActionBar != null)
        assertEquals(listOf("Animals", "Vehicles"), chips(activity).map { it.text.toString() })
        assertEquals(listOf(true, false), chips(activity).map { it.isChecked })
        assertEquals(listOf("Fish*", "Bird*", "Cat", "Dog"), shownNames(activity))
        assertEquals(View.GONE, activity.findViewById<View>(R.id.progressBar).visibility)
    }

    @Test
    fun checkingAnotherChipShowsItsImagesWithTheUsersCopies() {
        // The two times bracket the upload, so the copy's modification time can be checked to lie
        // between them.
        val before = System.currentTimeMillis()
        store("users/$uid/vehicles/car.png", byteArrayOf(1, 2, 3, 4, 5))
        val after = System.currentTimeMillis()
        val activity = start()
        chips(activity)[1].isChecked = true
        // The progress bar shows while the new category loads.
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.progressBar).visibility)
        waitUntil { shownNames(activity).contains("Plane*") }
        // Car shows no badge because the user has a copy. Its url is now the copy's path, while
        // the original stays in imageOriginalUrl.
        assertEquals(listOf("Plane*", "Car", "Boat"), shownNames(activity))
        val car = images(activity)[1]
        assertEquals("/users/$uid/vehicles/car.png", car.imageUrl)
        assertEquals("catalogue/vehicles/car.png", car.imageOriginalUrl)
        assertTrue(car.metadata!!.dateModified!! in before..after)
        // Boat has no copy, so it keeps the catalogue url.
        assertEquals("catalogue/vehicles/boat.png", images(activity)[2].imageUrl)
    }

    @Test
    fun namesFollowTheDeviceLanguage() {
        for ((language, names) in listOf("es" to listOf("Animales", "Vehículos"), "ru" to listOf("Животные", "Транспорт"), "fr" to listOf("Animals", "Vehicles"))) {
            // Each pass starts a fresh activity with the default locale set. The maps have no fr
            // entry, so French falls back to English.
            Locale.setDefault(Locale(language))
            val activity = start()
            assertEquals(names, chips(activity).map { it.text.toString() })
            assertEquals(if (language == "es") "Pez" else if (language == "ru") "Рыба" else "Fish", images(activity)[0].name)
        }
    }

    @Test
    fun aCopyMatchesOnlyByItsWholeFileName() {
        store("users/$uid/animals/old-cat.png", byteArrayOf(1))
        store("users/$uid/animals/fish.png", byteArrayOf(1))
        val activity = start()
        // old-cat.png doesn't match cat.png, so Cat keeps its catalogue url. fish.png does match,
        // so Fish loses its badge and moves to the end.
        assertEquals(listOf("Bird*", "Cat", "Dog", "Fish"), shownNames(activity))
        assertEquals("catalogue/animals/cat.png", images(activity).first { it.name == "Cat" }.imageUrl)
    }

    @Test
    fun aSignedOutUserSeesOnlyTheCatalogue() {
        store("users/$uid/animals/fish.png", byteArrayOf(1))
        // When signed out no listing is made, so the stored fish copy is ignored and the metadata
        // has no date.
        FirebaseAuth.getInstance().signOut()
        val activity = start()
        assertEquals(listOf("Fish*", "Bird*", "Cat", "Dog"), shownNames(activity))
        assertEquals("catalogue/animals/fish.png", images(activity)[0].imageUrl)
        assertEquals(null, images(activity)[0].metadata!!.dateModified)
    }

    @Test
    fun theGridSpacesItsColumnsEvenly() {
        val activity = start()
        val grid = grid(activity)
        val offsets = (0 until grid.childCount).map { index ->
            Rect().also { grid.getItemDecorationAt(0).getItemOffsets(it, grid.getChildAt(index), grid, RecyclerView.State()) }
        }
        // 320 dp wide at density 1 gives 3 columns; 14 px split in 3 is 5 px a column.
        assertEquals(listOf(0, 5, 10, 0), offsets.map { it.left })
        assertEquals(listOf(10, 5, 0, 10), offsets.map { it.right })
        // Only the fourth cell, the first of the second row, gets a top gap.
        assertEquals(listOf(0, 0, 0, 15), offsets.map { it.top })
    }

    @Test
    fun aSavedPaintingReloadsTheCheckedCategory() {
        val activity = start()
        grid(activity).getChildAt(0).performClick()
        val paint = shadowOf(activity).nextStartedActivityForResult
        assertEquals(100, paint.requestCode)
        store("users/$uid/animals/fish.png", byteArrayOf(1, 2))
        // A cancelled result doesn't reload, so Fish keeps its badge even though a copy now
        // exists.
        shadowOf(activity).receiveResult(paint.intent, Activity.RESULT_CANCELED, null)
        waitUntil { true }
        assertEquals("Fish*", shownNames(activity)[0])
        // RESULT_OK reloads the checked category, which now finds the copy, so Fish loses its
        // badge and Bird comes first.
        shadowOf(activity).receiveResult(paint.intent, Activity.RESULT_OK, null)
        waitUntil { shownNames(activity)[0] == "Bird*" }
        assertEquals("/users/$uid/animals/fish.png", images(activity).first { it.name == "Fish" }.imageUrl)
    }
}
