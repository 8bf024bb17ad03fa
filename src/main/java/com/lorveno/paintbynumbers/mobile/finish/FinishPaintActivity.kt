/*
 * Shows the finished painting with a confetti burst, gates the banner and interstitial ads on
 * purchases and a recent reward video, and lets the user save the picture to the gallery. onCreate
 * observes billing purchases to decide on the banner, starts a Glide load of the image from
 * Firebase Storage whose result goes to SetBitmapRunnable through BitmapLoader, and wires the
 * another button. The save item works only once bitmap is set: on Q and later it writes through
 * MediaStore, and below Q it needs WRITE_EXTERNAL_STORAGE and writes a PNG file. The interstitial
 * gets its ad request only when the banner is shown; back, up and the button show it when it has
 * loaded and otherwise leave.
 */
package com.lorveno.paintbynumbers.mobile.finish

import android.Manifest.permission.WRITE_EXTERNAL_STORAGE
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.provider.MediaStore.Images.Media
import android.util.DisplayMetrics
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.Button
import android.widget.FrameLayout
import androidx.appcompat.widget.Toolbar
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import app.ui.BaseAdActivity
import app.finish.PermissionClickListener
import app.finish.ReturnToMainListener
import app.finish.SetBitmapRunnable
import b.b.a.a.h_2
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.bumptech.glide.signature.MediaStoreSignature
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.InterstitialAd
import com.google.android.material.snackbar.Snackbar
import com.google.firebase.ktx.Firebase
import com.google.firebase.storage.ktx.storage
import com.lorveno.kidscoloring.R
import com.lorveno.paintbynumbers.mobile.main.MainActivity
import nl.dionsegijn.konfetti.KonfettiView
import nl.dionsegijn.konfetti.models.Shape
import nl.dionsegijn.konfetti.models.Size
import java.io.File
import java.io.FileOutputStream
import java.io.OutputStream
import java.util.concurrent.TimeUnit

class FinishPaintActivity : BaseAdActivity() {

    /**
     * Not assigned in this class; the save menu item checks isInitialized and does nothing while
     * it is unset.
     */
    lateinit var bitmap: Bitmap

    /**
     * Each of these getters calls findViewById on every read instead of caching the view.
     */
    private val toolbar: Toolbar get() = findViewById(R.id.toolbar)
    private val lyFinishPaint: View get() = findViewById(R.id.lyFinishPaint)
    private val adViewContainer: FrameLayout get() = findViewById(R.id.adViewContainer)
    private val viewKonfetti: KonfettiView get() = findViewById(R.id.viewKonfetti)
    private val btnAnother: Button get() = findViewById(R.id.btnAnother)

    /**
     * Read from the intent on first use and may be null when the extra is absent; it serves as
     * both the MediaStore display name and, below Q, the file name.
     */
    private val imageName by lazy { intent.getStringExtra(EXTRA_IMAGE_NAME) }

    private val imageUrl by lazy { intent.getStringExtra(EXTRA_IMAGE_URL) }

    /**
     * Defaults to 0 when absent. It is passed as the modification date in the Glide signature, so
     * a different date gives a new cache key instead of the cached bitmap.
     */
    private val imageDate by lazy { intent.getLongExtra(EXTRA_IMAGE_DATE, 0L) }

    /**
     * Created lazily, but it gets its listener and ad request only in showAdBanner, so isLoaded
     * stays false while the banner is hidden.
     */
    private val interstitialAd by lazy { InterstitialAd(this).apply { adUnitId = getString(R.string.interstitial_id) } }

    private val storageReference by lazy { Firebase.storage.reference }

    override fun getAdUnitId(): String {
        return getString(R.string.finish_banner_id)
    }

    /**
     * Holds the MediaStore columns shared by both save paths. DATE_ADDED is in seconds and
     * DATE_TAKEN in milliseconds, e.g. a clock of 123456789 ms gives DATE_ADDED 123456.
     */
    private fun createImageValues() = ContentValues().apply {
        put(Media.MIME_TYPE, MIME_TYPE)
        put(Media.DATE_ADDED, System.currentTimeMillis() / 1000)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            put(Media.DATE_TAKEN, System.currentTimeMillis())
        }
        put(Media.DISPLAY_NAME, imageName)
    }

    /**
     * Save path below Q: writes a PNG to <external storage>/<folderName>/<imageName>, then inserts
     * a MediaStore row whose DATA points at that file so the gallery can list it.
     */
    private fun saveImageToStorage(bitmap: Bitmap, context: Context, folderName: String) {
        val sdCard = Environment.getExternalStorageDirectory()
        val path = "${sdCard.toString()}${File.separator}$folderName"

        val dir = File(path)
        // mkdirs also creates any missing parent folders.
        if (!dir.exists()){
            dir.mkdirs()
        }

        val file = File(dir, imageName)
        // The stream is opened before the try, so a failure to open propagates to the caller
        // instead of reaching the not-saved snackbar.
        val fOut: OutputStream = FileOutputStream(file)
        try {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fOut)
            fOut.close()
        } catch (e: Exception) {
            e.printStackTrace()
            Snackbar.make(lyFinishPaint, R.string.paint_not_saved, Snackbar.LENGTH_LONG).show()
            return
        }

        createImageValues().apply {
            put(Media.DATA, file.absolutePath)
        }.let { context.contentResolver.insert(Media.EXTERNAL_CONTENT_URI, it) }

        Snackbar.make(lyFinishPaint, R.string.paint_saved, Snackbar.LENGTH_LONG).show()
    }

    /**
     * When an interstitial is loaded, back shows it and does not finish the activity here.
     */
    override fun onBackPressed() {
        if (interstitialAd.isLoaded) {
            interstitialAd.show()
        } else {
            super.onBackPressed()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_finish_paint)

        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setHomeButtonEnabled(true)

        // The banner stays hidden when ads were bought away or a reward video was seen within the last hours
        val callback = object : Observer<List<h_2>> {
            override fun onChanged(state: List<h_2>?) {
                if (state != null) {
                    // An entry whose a() equals SKU_REMOVE_ADS hides the banner, whatever the
                    // reward-video time is.
                    if (state.firstOrNull { it.a() == SKU_REMOVE_ADS } != null) {
                        adViewContainer.visibility = View.GONE
                    } else {
                        val seenMillis = System.currentTimeMillis()
                        val preferences = getSharedPreferences("$packageName$PREFERENCES_SUFFIX", Context.MODE_PRIVATE)
                        val watchedMillis = preferences.getLong(KEY_AD_WATCHED, 0)
                        // Hours are truncated down. A video watched 30 h ago gives 30 > 24, so the
                        // banner shows, while exactly 24 h keeps it hidden. A missing key reads 0,
                        // so the difference is the whole clock value and the banner shows.
                        val hours = TimeUnit.MILLISECONDS.toHours(seenMillis - watchedMillis)
                        if (hours > MAX_HOURS_AD) {
                            showAdBanner(this@FinishPaintActivity)
                        } else {
                            adViewContainer.visibility = View.GONE
                        }
                    }
                } else {
                    // A null list counts as having no removal purchase, so only the reward-video
                    // window decides.
                    val seenMillis = System.currentTimeMillis()
                    val preferences = getSharedPreferences("$packageName$PREFERENCES_SUFFIX", Context.MODE_PRIVATE)
                    val watchedMillis = preferences.getLong(KEY_AD_WATCHED, 0)
                    val hours = TimeUnit.MILLISECONDS.toHours(seenMillis - watchedMillis)
                    if (hours > MAX_HOURS_AD) {
                        showAdBanner(this@FinishPaintActivity)
                    } else {
                        adViewContainer.visibility = View.GONE
                    }
                }
            }
        }

        // Observed with this activity as the lifecycle owner, so the callback can run again on
        // each new purchase list; showAdBanner keeps the banner from being added twice.
        billingLifecycle.purchases.observe(this, callback)

        // override with one value caps both width and height at the screen height. submit() runs
        // without a view target, so the bitmap arrives only through the listener.
        Glide.with(this).asBitmap()
                .load(storageReference.child(imageUrl))
                .override(resources.displayMetrics.heightPixels)
                .signature(MediaStoreSignature(null, imageDate, 0))
                .listener(
                object : BitmapLoader(this@FinishPaintActivity) {
                    // Posts the bitmap and this listener to the UI thread. Returning true tells
                    // Glide the resource was handled, so no target receives it.
                    override fun onResourceReady(resource: Bitmap?, model: Any?, target: Target<Bitmap>?, dataSource: DataSource?, isFirstResource: Boolean): Boolean {
                        if (resource != null) {
                            runOnUiThread(SetBitmapRunnable(resource, this))
                        }
                        return true
                    }

                    // Returning false lets Glide handle the failure itself; the user sees nothing,
                    // and nothing here sets bitmap, so saving stays inert.
                    override fun onLoadFailed(err: GlideException?, model: Any?, target: Target<Bitmap>?, isFirstResource: Boolean): Boolean {
                        return false
                    }
                }).submit()

        // The screen width lets the confetti source run from 50 px left of the screen to 50 px
        // past its right edge, 50 px above the top.
        val metrics = DisplayMetrics()
        windowManager.defaultDisplay.getMetrics(metrics)

        // Emits 300 particles per second for 5 s. Each lives 2 s and fades, sized 12, in
        // directions from 0 to 359 degrees at speeds from 1 to 5.
        viewKonfetti.build()
                .addColors(
                        ContextCompat.getColor(this, R.color.colorPrimary),
                        ContextCompat.getColor(this, R.color.colorLightPrimary),
                        ContextCompat.getColor(this, R.color.colorAccent)
                )
                .setDirection(0.0, 359.0)
                .setSpeed(1f, 5f)
                .setFadeOutEnabled(true)
                .setTimeToLive(2000L)
                .addShapes(Shape.Square)
                .addSizes(Size(12))
                .setPosition(-50f, metrics.widthPixels + 50f, -50f, -50f)
                .streamFor(300, 5000L)

        btnAnother.setOnClickListener {
            if (interstitialAd.isLoaded) {
                interstitialAd.show()
            } else {
                // The clear-task flags drop this screen and all below it, so MainActivity becomes
                // the only screen of the new task.
                val intent = Intent(this@FinishPaintActivity, MainActivity::class.java)
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)

                startActivity(intent)
            }
        }
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.finish, menu)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        return when(item?.itemId) {
            R.id.save -> {
                // While bitmap is unset, the click is still reported as handled but nothing is
                // saved.
                if (::bitmap.isInitialized) {
                    val folderName = getString(R.string.folder_name)
                    // On Q and later no permission is asked. The row is inserted with IS_PENDING 1
                    // so it stays hidden while bytes are written, and IS_PENDING 0 then publishes
                    // it.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        createImageValues().apply {
                            put(Media.RELATIVE_PATH, "${Environment.DIRECTORY_PICTURES}/$folderName")
                            put(Media.IS_PENDING, 1)
                        }.let { contentValues ->
                            contentResolver.insert(Media.EXTERNAL_CONTENT_URI, contentValues)?.apply {
                                contentResolver.openOutputStream(this)?.let {
                                    try {
                                        bitmap.compress(Bitmap.CompressFormat.PNG, 100, it)
                                        it.close()
                                    } catch (e: Exception) {
                                        e.printStackTrace()
                                        // Deletes the half-written pending row. Because apply and
                                        // let are inline, the return exits onOptionsItemSelected
                                        // and skips the saved snackbar.
                                        contentResolver.delete(this, null, null)
                                        Snackbar.make(lyFinishPaint, R.string.paint_not_saved, Snackbar.LENGTH_LONG).show()
                                        return true
                                    }
                                }
                                contentValues.put(Media.IS_PENDING, 0)
                                contentResolver.update(this, contentValues, null, null)
                            }
                        }

                        Snackbar.make(lyFinishPaint, R.string.paint_saved, Snackbar.LENGTH_LONG).show()
                    } else {
                        // Below Q, writing to shared storage needs WRITE_EXTERNAL_STORAGE. With it
                        // the file is saved at once; otherwise saving waits for
                        // onRequestPermissionsResult.
                        if (ContextCompat.checkSelfPermission(this, WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                            // After an earlier denial, a snackbar explains the need and its OK
                            // action goes to PermissionClickListener; otherwise the system dialog
                            // is requested directly.
                            if (ActivityCompat.shouldShowRequestPermissionRationale(this, WRITE_EXTERNAL_STORAGE)) {
                                Snackbar.make(lyFinishPaint, R.string.paint_storage_permission, Snackbar.LENGTH_LONG)
                                        .setAction(android.R.string.ok, PermissionClickListener(this))
                                        .show()
                            } else {
                                ActivityCompat.requestPermissions(this, arrayOf(WRITE_EXTERNAL_STORAGE), PERMISSION_REQUEST_CODE)
                            }
                        } else {
                            saveImageToStorage(bitmap, this, folderName)
                        }
                    }
                }
                true
            }
            android.R.id.home -> {
                // The up arrow behaves like back: it shows a loaded interstitial, otherwise it
                // finishes.
                if (interstitialAd.isLoaded) {
                    interstitialAd.show()
                } else {
                    finish()
                }
                true
            }
            else -> false
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        when(requestCode) {
            PERMISSION_REQUEST_CODE -> {
                // An empty grantResults, as when the request is interrupted, counts as a refusal.
                if ((grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                    val folderName = getString(R.string.folder_name)
                    saveImageToStorage(bitmap, this, folderName)
                } else {
                    Snackbar.make(lyFinishPaint, R.string.paint_not_saved, Snackbar.LENGTH_LONG).show()
                }
            }
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Clearing after super drops everything the framework saved, including view state, so a
        // recreated activity rebuilds from its intent alone.
        outState.clear()
    }

    companion object {
        /**
         * Public, so that both the request and its result can use the same code.
         */
        const val PERMISSION_REQUEST_CODE = 100
        private const val EXTRA_IMAGE_NAME = "extra_image_name"
        private const val EXTRA_IMAGE_URL = "extra_image_url"
        private const val EXTRA_IMAGE_DATE = "extra_image_date"
        private const val MIME_TYPE = "image/png"
        private const val SKU_REMOVE_ADS = "remove_ads"
        private const val PREFERENCES_SUFFIX = "_preferences"
        /**
         * Key read from the preferences file named <packageName>_preferences; it holds the
         * millisecond time a reward video was watched.
         */
        private const val KEY_AD_WATCHED = "ad_video_seen"
        /**
         * Compared with whole elapsed hours using strictly greater, so the banner returns only
         * after more than 24 h.
         */
        private const val MAX_HOURS_AD = 24

        /**
         * Acts only once per activity: once adView is attached, the indexOfChild check skips
         * reloading both the banner and the interstitial when purchases emit again.
         */
        fun showAdBanner(activity: FinishPaintActivity) {
            if (activity.adViewContainer.indexOfChild(activity.adView) == -1) {
                activity.adViewContainer.addView(activity.adView)
                activity.loadAd()
                with(activity.interstitialAd) {
                    adListener = ReturnToMainListener(activity)
                    loadAd(AdRequest.Builder().build())
                }
            }
        }
    }

    /**
     * The Glide listener of the painting, holding the activity that SetBitmapRunnable fills.
     */
    abstract class BitmapLoader(val activity: FinishPaintActivity) : RequestListener<Bitmap>
}
