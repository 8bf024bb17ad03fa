/*
 * Base for the app's Robolectric tests. It exposes the running application, the signed-in user's
 * id and the Storage root, with helpers that wait on asynchronous work and upload test files.
 * After each test, Glide is reset, a user is signed in again, English is restored and that user's
 * animals and vehicles folders are emptied.
 */
package com.lorveno.paintbynumbers

import android.os.Looper
import com.bumptech.glide.Glide
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.ktx.Firebase
import com.google.firebase.storage.ktx.storage
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.tasks.await
import org.junit.After
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowSystemClock
import java.time.Duration
import java.util.Locale

/**
 * Runs each test in the app as Robolectric starts it, with the clock a year past the epoch (so no
 * rewarded video counts as recent), and leaves Glide and the shared stand-ins as they were.
 */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {
    val app get() = RuntimeEnvironment.getApplication() as ColoringKidsApplication
    /**
     * This throws when nobody is signed in, so use it only while a user is.
     */
    val uid get() = FirebaseAuth.getInstance().currentUser!!.uid
    val storage get() = Firebase.storage.reference

    @Before
    fun setClock() {
        ShadowSystemClock.advanceBy(Duration.ofDays(365))
    }

    @After
    fun cleanUp() {
        Glide.tearDown()
        FirebaseAuth.getInstance().signInAnonymously()
        Locale.setDefault(Locale.ENGLISH)
        runBlocking {
            for (category in listOf("animals", "vehicles")) {
                storage.child("users/$uid/$category").listAll().await().items.forEach { it.delete() }
            }
        }
    }

    /** Runs the main looper at least once, then until [condition] holds, while Glide works on its own threads. */
    fun waitUntil(condition: () -> Boolean) {
        val end = System.nanoTime() + 10_000_000_000
        while (true) {
            // Each pass advances the main looper by 20 ms of shadow time and runs the work that is
            // due by then.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
            if (condition()) return
            // The deadline is checked after the condition, so a condition met at the deadline
            // still passes.
            check(System.nanoTime() < end) { "timed out" }
            Thread.sleep(5)
        }
    }

    /**
     * This blocks until the upload finishes, so the file exists before the screen under test lists
     * it.
     */
    fun store(path: String, bytes: ByteArray) = runBlocking { storage.child(path).putBytes(bytes).await() }
}
