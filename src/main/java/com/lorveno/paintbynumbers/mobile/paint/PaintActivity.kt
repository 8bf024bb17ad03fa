/*
 * Runs a colouring session for one image named in the launching intent. onCreate loads the bitmap
 * through Glide, wires the eight swatches and the Done, Home and Delete buttons to ClickListener,
 * and decides from purchases and a recent ad video whether to show a banner. Painting happens in
 * the ColourImageView, and savePainting either launches an upload in the presenter's coroutine
 * scope or releases the bitmap and finishes. The presenter reaches this screen through the
 * PaintView callbacks, with presenter.view set at the end of onCreate and cleared in onDestroy.
 * isSaving and the Done button's enabled state guard against overlapping saves and are reset in
 * onResume.
 */
package com.lorveno.paintbynumbers.mobile.paint

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.ImageView
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import app.ui.BaseAdActivity
import app.paint.presenter.DeleteConfirmListener
import app.paint.presenter.NoOpDialogListener
import app.paint.presenter.PaintActivityOwner
import app.paint.presenter.PaintImageUpdater
import app.paint.presenter.PaintPresenter
import app.paint.presenter.SaveImageContinuation
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.bumptech.glide.signature.MediaStoreSignature
import com.github.chrisbanes.photoview.ColourImageView
import com.lorveno.kidscoloring.R
import com.lorveno.paintbynumbers.mobile.finish.FinishPaintActivity
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.launch
import org.jetbrains.anko.alert

/**
 * Se encarga de la sesión de pintura
 */
class PaintActivity : BaseAdActivity(), PaintPresenter.PaintView {

    private var hasChanges = false
    private var isSaving = false
    /**
     * The intent-backed values are lazy, so each extra is read once, on first use, after the
     * activity has been given its intent.
     */
    private val imageNameLazy = lazy(ExtraStringProvider(2, this))
    private val imageUrlLazy = lazy(ExtraStringProvider(4, this))
    val imageName by imageNameLazy
    val imageUrl by imageUrlLazy
    val originalUrlLazy = lazy(ExtraStringProvider(3, this))

    /**
     * Defaults to 0 when the extra is absent. loadImage uses it as the Glide cache signature, and
     * the finish screen receives it again.
     */
    private val imageDateLazy = lazy { intent.getLongExtra("extra_image_date", 0) }
    val categoryIdLazy = lazy(ExtraStringProvider(0, this))
    /**
     * Used as the upload's file name in savePainting.
     */
    val fileNameLazy = lazy(
        ExtraStringProvider(
            1,
            this
        )
    )

    /**
     * Todos los views de color
     */
    private val colorViewsLazy = lazy {
        // Only selectColor reads this array, so the order of its entries has no effect. Because it
        // is lazy, the lookups run after setContentView.
        arrayOf(
            findViewById(R.id.ivRed), findViewById<ImageView>(
                R.id.ivOrange
            ), findViewById(R.id.ivYellow), findViewById(R.id.ivGreen),
            findViewById(R.id.ivBlue), findViewById(R.id.ivPurple), findViewById(R.id.ivBrown),
            findViewById(R.id.ivPink)
        )
    }

    override fun getAdUnitId(): String = getString(R.string.paint_banner_id)

    private val storageLazy = lazy(StorageProvider)

    val userLazy = lazy(UserProvider)

    private val presenterLazy = lazy(PresenterProvider)

    val presenter by presenterLazy

    /**
     * Si se ha visto un vídeo de anuncio en las últimas 24 horas
     */
    private val adVideoWatched: Boolean
        get() {
            val context: Context = this
            // packageName + "_preferences" is the file name Android uses for the app's default
            // shared preferences, so this reads the same store.
            val seen = context.getSharedPreferences(context.packageName + "_preferences", Context.MODE_PRIVATE)
                .getLong("ad_video_seen", 0L)
            // toHours truncates, so a gap of 24 h 59 min still counts as 24 and gives true, while
            // 25 h gives false. With no stored time, the default 0 makes the gap huge and the
            // result false.
            return TimeUnit.MILLISECONDS.toHours(System.currentTimeMillis() - seen) <= 24
        }

    /**
     * Carga la imagen actual desde Firebase Storage
     * y se define como el contenido del view
     */
    fun loadImage(url: String, modifiedDate: Long) {
        // Undo is hidden at the start of every load.
        findViewById<View>(R.id.btnUndo).visibility = View.GONE

        // submit() loads into a background future target rather than a view, so the bitmap only
        // reaches the screen through the listener below.
        Glide.with(this@PaintActivity)
            .asBitmap()
            .load(storageLazy.value.child(url))
            .override(resources.displayMetrics.heightPixels / 2)
            .signature(MediaStoreSignature(null, modifiedDate, 0))
            .listener(object : BitmapCallback(this@PaintActivity) {
                override fun onLoadFailed(
                    e: GlideException?,
                    model: Any?,
                    target: Target<Bitmap>?,
                    isFirstResource: Boolean
                ): Boolean {
                    // Returning false lets Glide pass the failure on to the target; nothing is
                    // shown to the user here.
                    return false
                }

                override fun onResourceReady(
                    resource: Bitmap?,
                    model: Any?,
                    target: Target<Bitmap>?,
                    dataSource: DataSource?,
                    isFirstResource: Boolean
                ): Boolean {
                    // Listener callbacks may run off the main thread, so the bitmap goes to
                    // PaintImageUpdater through runOnUiThread. A null resource is dropped.
                    resource?.let {
                        runOnUiThread(PaintImageUpdater(it, this))
                    }
                    // Returning true tells Glide the resource was handled, so the target does not
                    // also receive it.
                    return true
                }
            })
            .submit()
    }

    /**
     * Muestra el diálogo para borrar la imagen actual
     */
    fun showDeleteDialog() {
        if (isSaving) return
        alert(R.string.delete_paint_message, R.string.delete_paint_title) {
            // OK hands the activity, wrapped in PaintActivityOwner, to DeleteConfirmListener;
            // Cancel only closes the dialog.
            positiveButton(android.R.string.ok, DeleteConfirmListener(PaintActivityOwner(this@PaintActivity)))
            negativeButton(android.R.string.cancel, NoOpDialogListener)
        }.show()
    }

    /**
     * Guarda la pintura si ha cambiado; si no, cierra la vista
     */
    fun savePainting(startMenu: Boolean) {
        // Without a bitmap, for example before loading ends, Done does nothing and leaving closes
        // the screen unsaved.
        val bitmap = findViewById<ColourImageView>(R.id.ivPaint).getmBitmap()
        if (bitmap == null && startMenu) return
        // Done is disabled on both paths, so repeated taps cannot start a second save; only
        // onResume enables it again.
        findViewById<View>(R.id.btnDone).isEnabled = false
        // A save runs only when there is a bitmap, none is in progress and the view's isChanged
        // flag is set. Otherwise the screen closes without uploading.
        if (bitmap != null && !isSaving && findViewById<ColourImageView>(R.id.ivPaint).isChanged) {

            // Also keeps showDeleteDialog from opening until onResume clears the flag.
            isSaving = true

            userLazy.value?.let { user ->
                val userId = user.uid
                // Both values must be present, or the !! throws. The file name comes from the
                // image URL extra.
                val categoryId = categoryIdLazy.value!!
                val fileName = fileNameLazy.value!!
                presenter.view?.showLoading()
                // The bitmap, ids and file name are all captured here on the main thread before
                // the coroutine is launched in the presenter's scope.
                presenter.launch {
                    SaveImageContinuation(
                        presenter,
                        bitmap,
                        userId,
                        categoryId,
                        fileName,
                        startMenu
                    ).run()
                }
            }
        } else {
            // Both branches release the view's bitmap and finish. Done also opens the finish
            // screen with the intent's own name, URL and date.
            if (startMenu) {
                startFinishPaint(imageName!!, imageUrl!!, imageDateLazy.value)
                findViewById<ColourImageView>(R.id.ivPaint).releaseBitmap()
                // RESULT_OK here means only that a delete happened during the session, since
                // onImageDeleted is the only place hasChanges is set.
                setResult(if (hasChanges) Activity.RESULT_OK else Activity.RESULT_CANCELED)
                finish()
            } else {
                findViewById<ColourImageView>(R.id.ivPaint).releaseBitmap()
                setResult(if (hasChanges) Activity.RESULT_OK else Activity.RESULT_CANCELED)
                finish()
            }
        }
    }

    private fun startFinishPaint(imageName: String, imageUrl: String, date: Long?) {
        val intent = Intent(this, FinishPaintActivity::class.java)
        intent.putExtra("extra_image_name", imageName)
        intent.putExtra("extra_image_url", imageUrl)
        intent.putExtra("extra_image_date", date)
        startActivity(intent)
    }

    /**
     * Añade el banner al contenedor si aún no está
     */
    private fun addAdView() {
        val container = findViewById<FrameLayout>(R.id.adViewContainer)
        // indexOfChild is -1 only while the banner is not yet in the container, so repeated
        // purchase updates neither add it twice nor reload the ad.
        if (container.indexOfChild(adView) == -1) {
            findViewById<FrameLayout>(R.id.adViewContainer).addView(adView)
            loadAd()
        }
    }

    fun selectColor(color: ImageView) {
        // Exactly the given swatch ends up selected; a view outside the eight leaves none
        // selected.
        colorViewsLazy.value.forEach { it.isSelected = it == color }
    }

    override fun hideLoading() {
        title = imageName
        // INVISIBLE keeps the progress view's space in the layout, so nothing shifts when it is
        // shown again.
        findViewById<View>(R.id.progress).visibility = View.INVISIBLE
    }

    override fun showLoading() {
        title = getString(R.string.saving_paint)
        findViewById<View>(R.id.progress).visibility = View.VISIBLE
    }

    override fun onImageSaved(startMenu: Boolean, imageUrl: String?, date: Long?) {
        // With a null URL, nothing happens and the screen stays open. Otherwise the result is
        // always RESULT_OK, and the finish screen gets the URL and date returned by the save
        // rather than those from the intent.
        if (imageUrl != null) {

            if (startMenu) {
                startFinishPaint(imageName!!, imageUrl, date)
            }

            findViewById<ColourImageView>(R.id.ivPaint).releaseBitmap()
            setResult(Activity.RESULT_OK)
            finish()
        }
    }

    override fun onImageDeleted() {
        hasChanges = true
    }

    override fun onBackPressed() {
        // Back behaves like Home and the up arrow: it saves if the painting changed, then closes
        // without the finish screen.
        savePainting(false)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_paint)

        // Toolbar
        findViewById<Toolbar>(R.id.toolbar)?.also { toolbar ->
            setSupportActionBar(toolbar)
            supportActionBar?.also {
                it.setHomeButtonEnabled(true)
                it.setDisplayHomeAsUpEnabled(true)
            }
        }

        // A "remove_ads" purchase hides the banner. Otherwise, and also when the purchase list is
        // null, a video watched in the last 24 hours hides it, and in any other case the banner is
        // attached.
        billingLifecycle.purchases.observe(this, Observer {
            it?.let { purchaseSnapshots ->
                purchaseSnapshots.firstOrNull { details -> details.a() == "remove_ads" }?.let {
                    findViewById<View>(R.id.adViewContainer).visibility = View.GONE
                } ?: run {
                    if (adVideoWatched) {
                        findViewById<View>(R.id.adViewContainer).visibility = View.GONE
                    } else {
                        addAdView()
                    }
                }
            } ?: run {
                if (adVideoWatched) {
                    findViewById<View>(R.id.adViewContainer).visibility = View.GONE
                } else {
                    addAdView()
                }
            }
        })

        // showLoading replaces this with the saving text, and hideLoading restores it.
        title = imageName
        // The image is fetched on every start, also when the activity is recreated from saved
        // state, as the paint view keeps no bitmap across it.
        loadImage(imageUrl!!, imageDateLazy.value)

        /** Colores iniciales */
        selectColor(findViewById(R.id.ivRed))
        // Matches the red swatch selected above, so the paint view and the palette agree from the
        // start.
        findViewById<ColourImageView>(R.id.ivPaint).setColor(ContextCompat.getColor(this, R.color.colorRed))

        // These indexes must match ClickListener's colour cases: red 4, blue 5, orange 6, yellow
        // 7, green 8, purple 9, brown 10, pink 0.
        findViewById<ImageView>(R.id.ivRed).setOnClickListener(
            ClickListener(
                4,
                this
            )
        )
        findViewById<ImageView>(R.id.ivBlue).setOnClickListener(
            ClickListener(
                5,
                this
            )
        )
        findViewById<ImageView>(R.id.ivOrange).setOnClickListener(
            ClickListener(
                6,
                this
            )
        )
        findViewById<ImageView>(R.id.ivYellow).setOnClickListener(
            ClickListener(
                7,
                this
            )
        )
        findViewById<ImageView>(R.id.ivGreen).setOnClickListener(
            ClickListener(
                8,
                this
            )
        )
        findViewById<ImageView>(R.id.ivPurple).setOnClickListener(
            ClickListener(
                9,
                this
            )
        )
        findViewById<ImageView>(R.id.ivBrown).setOnClickListener(
            ClickListener(
                10,
                this
            )
        )
        findViewById<ImageView>(R.id.ivPink).setOnClickListener(
            ClickListener(
                0,
                this
            )
        )
        findViewById<View>(R.id.btnDone).setOnClickListener(ClickListener(1, this))
        // Home and Delete are looked up with safe calls, so a layout without them still starts;
        // Done must exist.
        findViewById<ImageButton>(R.id.btnHome)?.setOnClickListener(ClickListener(2, this))
        findViewById<ImageButton>(R.id.btnDelete)?.setOnClickListener(
            ClickListener(
                3,
                this
            )
        )

        // Set last, after every view is wired, so presenter callbacks find a fully set-up screen.
        presenter.view = this
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // Inflate the menu; this adds items to the action bar if it is present.
        menuInflater.inflate(R.menu.paint, menu)
        return true
    }

    override fun onDestroy() {
        // The presenter drops its reference to this activity, and its job is cancelled, before the
        // activity itself is torn down.
        presenter.view = null
        presenter.job.cancel()
        super.onDestroy()
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        return when (item?.itemId) {
            // The up arrow saves if the painting changed and closes; the restore item opens the
            // same delete dialog as the Delete button.
            android.R.id.home -> {
                savePainting(false)
                true
            }
            R.id.restore -> {
                showDeleteDialog()
                true
            }
            else -> false
        }
    }

    override fun onResume() {
        super.onResume()

        // Each resume re-enables Done and clears isSaving, undoing the guard that savePainting
        // sets.
        findViewById<View>(R.id.btnDone).isEnabled = true
        isSaving = false
    }

    /**
     * The Glide listener of [loadImage], holding the activity that the loaded bitmap goes to.
     */
    abstract class BitmapCallback(val activity: PaintActivity) : RequestListener<Bitmap>
}
