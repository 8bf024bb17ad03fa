/*
 * Shows a grid of coloring images filtered by category chips and hands the loading work to a
 * MainPresenter, which calls back through the MainView methods. onCreate sets up the grid, the
 * chip listener and the purchase observer, then attaches the presenter. The presenter then calls
 * showCategories to build the chips, and a chip selection triggers loadImagesForCategory, whose
 * results arrive in showImages. Tapping an image opens the paint screen, and an OK result reloads
 * the checked category. Banner visibility depends on a "remove_ads" purchase or a stored
 * rewarded-video timestamp, and the removeAds menu item follows that visibility.
 */
package com.lorveno.paintbynumbers.mobile.main

import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.FrameLayout
import android.widget.ProgressBar
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.data.Category
import app.data.ColoringImage
import app.data.repository.CategoryRepository
import app.data.repository.ImageRepository
import app.images.repository.FirestoreImageRepository
import app.ui.BaseAdActivity
import app.base.CustomTabsLauncher
import app.base.GridSpacingDecoration
import app.main.DialogDismissFunction
import app.main.ImageAdapter
import app.main.ImageClickFunction
import app.main.MainPresenter
import app.ui.payment.PaymentDialog
import com.google.android.material.chip.Chip
import com.google.android.material.chip.ChipGroup
import com.google.firebase.auth.FirebaseAuth
import com.lorveno.kidscoloring.R
import com.lorveno.paintbynumbers.mobile.paint.PaintActivity
import java.util.concurrent.TimeUnit

class MainActivity : BaseAdActivity(), MainPresenter.MainView {

	/**
	 * Used as the lazy initializer for presenter, so invoke runs once, on first access.
	 */
	class MainPresenterFactory : (() -> MainPresenter) {

		companion object {
			val instance = MainPresenterFactory()
		}

		// Both repositories share a single data source
		override fun invoke(): MainPresenter {
			val dataSource = FirestoreImageRepository()
			return MainPresenter(
				CategoryRepository(dataSource),
				ImageRepository(dataSource)
			)
		}
	}

	/**
	 * Sorts by order, ascending. sortedWith is stable, so categories with equal order keep the
	 * order the presenter gave.
	 */
	class CategoryComparator : Comparator<Category> {

		override fun compare(o1: Category, o2: Category): Int {
			return compareValues(o1.order, o2.order)
		}
	}

	companion object {

		fun launchPaintActivity(activity: MainActivity, image: ColoringImage) {
			val intent = Intent(activity, PaintActivity::class.java).apply {
				putExtra("extra_category_id", image.categoryId)
				putExtra("extra_image_name", image.name)
				putExtra("extra_image_url", image.imageUrl)
				// Because the date is nullable, this resolves to the Serializable overload, not the
				// primitive long one.
				putExtra("extra_image_date", image.metadata?.dateModified)
				putExtra("extra_image_original_url", image.imageOriginalUrl)
			}

			// Request code 100 is the only one onActivityResult acts on.
			activity.startActivityForResult(intent, 100)
		}

		/**
		 * indexOfChild returns -1 only when the adView is not yet in the container. Each purchase
		 * update can call this, so the check keeps the view from being added twice and the ad from
		 * being loaded again.
		 */
		fun showAdBanner(activity: MainActivity) {
			val adViewContainer = activity
				.findViewById<FrameLayout>(R.id.adViewContainer)

			adViewContainer.indexOfChild(activity.adView)
				.takeIf { indexOfChild -> indexOfChild == -1 }

				?.let {
					adViewContainer.addView(activity.adView)

					activity.loadAd()
				}
		}
	}

	/**
	 * Span count is the screen width in dp divided by 100, rounded to nearest, with a minimum of
	 * 2. For example, 1080 px at density 2.75 is about 392.7 dp, giving 3.93 + 0.5 = 4 columns; a
	 * 100 dp width gives 1.5, which is raised to 2.
	 */
	private val gridLayoutManager by lazy {
		GridLayoutManager(
			this,
			(resources.displayMetrics.widthPixels / resources.displayMetrics.density / 100 + 0.5).toInt()
				.coerceAtLeast(2)
		)
	}

	private val presenter by lazy(
		MainPresenterFactory.instance
	)

	/**
	 * Holds the sorted list. Chip ids equal positions in this list, so a checked chip id indexes
	 * it directly.
	 */
	private var categories: List<Category> = listOf()

	private val imageAdapter by lazy { ImageAdapter(ImageClickFunction(this)) }

	private var paymentDialog: PaymentDialog? = null

	override fun getAdUnitId(): String = getString(R.string.main_banner_id)

	/**
	 * Replaces the adapter's list wholesale and redraws every item.
	 */
	override fun showImages(images: List<ColoringImage>) {
		imageAdapter.images.clear()
		imageAdapter.images.addAll(images)
		imageAdapter.notifyDataSetChanged()
	}

	override fun hideLoading() {
		findViewById<RecyclerView>(R.id.rvImages).visibility = View.VISIBLE
		findViewById<ProgressBar>(R.id.progressBar).visibility = View.GONE
	}

	/**
	 * Each chip's id is its sorted index. Adding goes through runOnUiThread, so this may be called
	 * off the UI thread; on the UI thread the runnable runs at once.
	 */
	override fun showCategories(categories: List<Category>) {
		this.categories = categories.sortedWith(CategoryComparator())

		this.categories.forEachIndexed { index, category ->
			Chip(this, null, R.attr.chipFilter)
				.apply { this.id = index }
				.apply { this.text = category.name }
				.let { chip -> ChipAddRunnable(chip, index, this) }
				.also { runnable -> runOnUiThread(runnable) }
		}
	}

	override fun showLoading() {
		findViewById<RecyclerView>(R.id.rvImages).visibility = View.GONE
		findViewById<ProgressBar>(R.id.progressBar).visibility = View.VISIBLE
	}

	override fun onActivityResult(
		requestCode: Int,
		resultCode: Int,
		data: Intent?
	) {
		super.onActivityResult(requestCode, resultCode, data)

		// Reloads images for whichever chip is checked when the paint screen returns RESULT_OK.
		if (requestCode == 100)
			if (resultCode == Activity.RESULT_OK)
				presenter.loadImagesForCategory(
					FirebaseAuth.getInstance()
						.currentUser?.uid, categories[findViewById<ChipGroup>
						(R.id.chipsCategories).checkedChipId]
						.id
				)
	}

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)

		setContentView(R.layout.activity_main)

		setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))

		// When a "remove_ads" purchase exists, the banner is hidden. If a payment dialog is open,
		// it is dismissed, a confirmation is shown and the purchase is logged. Otherwise, or when
		// the list is null, the rewarded-video check decides between hiding the banner and showing
		// it.
		billingLifecycle.purchases.observe(
			this,
			Observer {

				it?.let { purchases ->
					purchases.firstOrNull { purchase ->
						purchase.a() == "remove_ads"
					}?.also { purchase ->
						findViewById<View>(R.id.adViewContainer).visibility =
							View.GONE

						paymentDialog?.let { dialog ->
							dialog.dismiss()

							val builder = AlertDialog.Builder(this@MainActivity)
							builder.setTitle(getString(R.string.payment_dialog_done_title))
							builder.setMessage(getString(R.string.payment_dialog_done_message))
							builder.setPositiveButton(
								android.R.string.ok,
								{ doneDialog, _ -> DialogDismissFunction.instance(doneDialog) }
							)
							builder.show()

							paymentDialog = null

							analytics.value.logEvent(
								"subscription_paid",
								Bundle().apply { putString("type", purchase.a()) }
							)
						}

					} ?: run {
						// Banner stays hidden for 24 hours after a rewarded video was seen
						if (
							TimeUnit.MILLISECONDS.toHours(
								System.currentTimeMillis()
									.minus(
										getSharedPreferences(
											"${packageName}_preferences",
											Context.MODE_PRIVATE
										)
											.getLong("ad_video_seen", 0L)
									)
							)
								<= 24
						) {
							findViewById<View>(R.id.adViewContainer).visibility =
								View.GONE
						}

						else showAdBanner(this)
					}
				}

				?: run {
					// The stored timestamp defaults to 0, so with no video seen the elapsed hours
					// are huge and the banner is shown. toHours truncates, so a video seen 24 h 59
					// min ago still gives 24 and keeps the banner hidden.
					if (
						TimeUnit.MILLISECONDS.toHours(
							System.currentTimeMillis()
								.minus(
									getSharedPreferences(
										"${packageName}_preferences",
										Context.MODE_PRIVATE
									)
										.getLong("ad_video_seen", 0L)
								)
						)
							<= 24
					) {
						findViewById<View>(R.id.adViewContainer).visibility =
							View.GONE
					}

					else showAdBanner(this)
				}

				// Re-runs onPrepareOptionsMenu so the removeAds item matches the banner's new
				// visibility.
				invalidateOptionsMenu()
			}
		)

		findViewById<RecyclerView>(R.id.rvImages).run {
			setNestedScrollingEnabled(false)
			adapter = imageAdapter
			layoutManager = gridLayoutManager

			// The spacing decoration gets the same span count as the layout manager so the gaps
			// line up with the columns.
			addItemDecoration(
				GridSpacingDecoration(
					this@MainActivity,
					14,
					this@MainActivity.gridLayoutManager.spanCount
				)
			)

			setHasFixedSize(true)
		}

		findViewById<ChipGroup>(R.id.chipsCategories)
			.setOnCheckedChangeListener(
				object : ChipGroup.OnCheckedChangeListener {

					override fun onCheckedChanged(
						chipGroup: ChipGroup,
						checkedId: Int
					) {
						// Passes the signed-in user's uid, or null when no user is signed in,
						// together with the id of the category at the checked chip's index.
						presenter.loadImagesForCategory(
							FirebaseAuth.getInstance()
								.currentUser?.uid, categories[checkedId]
								.id
						)
					}
				}
			)

		// The view must be set before onViewAttached so the presenter's callbacks have a target.
		presenter.view = this

		presenter.onViewAttached()
	}

	override fun onCreateOptionsMenu(menu: Menu?): Boolean {
		menuInflater.inflate(R.menu.main, menu)

		return true
	}

	override fun onDestroy() {
		// Detaching the view and cancelling the job keeps pending loads from calling into a
		// destroyed activity.
		presenter.view = null
		presenter.job.cancel()

		super.onDestroy()
	}

	override fun onOptionsItemSelected(item: MenuItem): Boolean {
		when (item.itemId) {

			(R.id.privacy) ->
				CustomTabsLauncher().openPrivacyPolicy(this)
			(R.id.removeAds) ->
				paymentDialog = PaymentDialog(this).also(PaymentDialog::show)

			else ->
				return false
		}

		return true
	}

	override fun onPrepareOptionsMenu(menu: Menu?): Boolean {
		menu?.let {
			it.findItem(R.id.removeAds)
				.let { menuItem ->

					menuItem
						?.apply {
							// The "remove ads" entry is offered only while the banner container is
							// visible.
							isVisible = findViewById<View>(R.id.adViewContainer)
								.visibility == View.VISIBLE
						}
				}
		}

		return true
	}

	override fun onResume() {
		super.onResume()

		// Unlike the observer in onCreate, this only ever hides the banner. Showing it, and
		// loading the ad, happens only through showAdBanner in the observer.
		billingLifecycle.purchases.value?.let {
			billingLifecycle.purchases.value
				?.let { list ->
					list.firstOrNull {
						it.a() == "remove_ads"
					}
				}
				?.also {
					findViewById<View>(R.id.adViewContainer).visibility = View.GONE
				} ?: run {
				// Banner stays hidden for 24 hours after a rewarded video was seen
				if (
					TimeUnit.MILLISECONDS.toHours(
						System.currentTimeMillis()
							.minus(
								getSharedPreferences(
									"${packageName}_preferences",
									Context.MODE_PRIVATE
								)
									.getLong("ad_video_seen", 0L)
							)
					)
						<= 24
				) {
					findViewById<View>(R.id.adViewContainer).visibility = View.GONE
				}
			}
		}

		?: run {
			if (
				TimeUnit.MILLISECONDS.toHours(
					System.currentTimeMillis()
						.minus(
							getSharedPreferences(
								"${packageName}_preferences",
								Context.MODE_PRIVATE
							)
								.getLong("ad_video_seen", 0L)
						)
				)
					<= 24
			) {
				findViewById<View>(R.id.adViewContainer).visibility = View.GONE
			}
		}
	}

	class ChipAddRunnable(
		private val chip: Chip,
		private val index: Int,
		private val activity: MainActivity
	) : Runnable {

		override fun run() {
			// Only the chip at index 0 starts checked, so the first sorted category is selected by
			// default.
			chip.isChecked = index == 0

			activity.findViewById<ChipGroup>(R.id.chipsCategories)
				.addView(chip)
		}
	}
}
