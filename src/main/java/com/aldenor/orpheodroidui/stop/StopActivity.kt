package com.aldenor.orpheodroidui.stop

import android.content.Intent
import android.content.pm.ActivityInfo
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.widget.Button

import com.aldenor.orpheodroidcontroller.managers.tourml.TourMLManager
import com.aldenor.orpheodroidmodel.tourml.Stop
import com.aldenor.orpheodroidmodel.tourml.Tour
import com.aldenor.orpheodroidmodel.tourml.extended.Application
import com.aldenor.orpheodroidui.R
import com.aldenor.orpheodroidui.managers.VisioguideManager
import com.aldenor.orpheodroidui.navigation.NavigationViewActivity
import com.aldenor.orpheodroidui.scenarios.ScenarioManager

/**
 * Stop activity.
 * Displays the content of a stop through a
 * {@linkplain StopFragment}.
 *
 */
open class StopActivity : NavigationViewActivity(), IStopActivity {

    companion object {

        /**
         * Extra telling whether the `Stop` to be displayed is an intro stop.
         */
        const val EXTRA_STOP_IS_INTRO = "EXTRA_STOP_IS_INTRO"

        /**
         * Extra containing the type of the `Stop` to be displayed.
         */
        const val EXTRA_STOP_TYPE = "EXTRA_STOP_TYPE"

        const val EXTRA_ACTIVITY_THEME = "EXTRA_ACTIVITY_THEME"
    }

    /**
     * Inner data
     */
    protected var tour: Tour? = null
    protected var stop: Stop? = null
    protected var isIntro: Boolean = false
    protected var stopFragment: StopFragment? = null

    public override fun onCreate(savedInstanceState: Bundle?) {
        if (intent.hasExtra(EXTRA_ACTIVITY_THEME)) {
            // The theme has to be applied before super.onCreate inflates any views, or it would
            // not affect them.
            setTheme(intent.extras!!.getInt(EXTRA_ACTIVITY_THEME))
        }

        super.onCreate(savedInstanceState)
    }

    override fun initActivity(application: Application, savedInstanceState: Bundle?) {
        // Define layout
        setContentView(R.layout.stop_base)
        initNavigationView(R.id.navigation_view, R.id.drawer_layout)

        // Get stop ID
        val extras = intent.extras
        // Without ARG_STOP_ID, the layout and navigation view are set up, but no fragment is added
        // and stop stays null.
        val stopId = extras?.getString(StopFragment.ARG_STOP_ID) ?: ""

        // Nothing to display without a stop ID
        if (stopId.isEmpty()) return

        isIntro = intent.getBooleanExtra(EXTRA_STOP_IS_INTRO, false)

        // Scenarios (score action)
        setupScoreAction()

        /// Get current stop
        tour = TourMLManager.getInstance().currentTour
        stop = TourMLManager.getInstance().getStopById(tour, stopId)

        // Instanciate stop fragment
        if (savedInstanceState == null) {
            // Only on first creation. After recreation the fragment manager restores the fragment,
            // which is found below.
            stopFragment = instantiateContentFragment()

            // All intent extras, such as EXTRA_STOP_TYPE, are merged into the fragment arguments.
            // Nothing is merged when the fragment has no arguments bundle.
            intent.extras?.let {
                stopFragment?.arguments?.putAll(it)
            }

            stopFragment?.let {
                // commitNow runs the fragment's onCreate synchronously, so its stop data is loaded
                // before the chaining button and orientation query it below.
                supportFragmentManager
                        .beginTransaction()
                        .replace(R.id.stop_content, it)
                        .commitNow()

            }

            setupChainingButton()

            // Set screen orientation with correct stop objects orientation settings.
            requestedOrientation = stopFragment?.preferredScreenOrientation()  ?: ActivityInfo.SCREEN_ORIENTATION_FULL_USER
        } else {
            stopFragment = supportFragmentManager.findFragmentById(R.id.stop_content) as? StopFragment
            setupChainingButton()
        }
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)

        // On visioguides, close system dialogs when the window loses focus.
        if(VisioguideManager.isVisioguide(this)) {
            if (resources.getBoolean(R.bool.visio_disable_power_button)) {
                if (!hasFocus) {
                    this@StopActivity.sendBroadcast(Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS))
                }
            }
        }
    }

    override fun updateBackButtonVisibility() {
        if (isIntro
                || stopFragment?.isChainedStop() == true) {
            // Force close button instead of back button
            actionBar.displayBack(false)
            actionBar.displayClose(true)
        } else {
            super.updateBackButtonVisibility()
        }
    }

    public override fun onDestroy() {
        TourMLManager.getInstance().setCurrentStop(null)
        stopFragment?.clear()

        super.onDestroy()
    }

    public override fun onBackPressed() {
        super.onBackPressed()

        stopFragment?.clear()
    }

    // Only lock to portrait when the stop prefers a user-controlled orientation.
    override fun shouldLockScreenToPortrait(): Boolean {
        val preferredScreenOrientation = stopFragment?.preferredScreenOrientation()
        // False when no fragment is set. USER and FULL_USER both qualify, and the parent rule must
        // also allow locking.
        return ((preferredScreenOrientation != null && preferredScreenOrientation == ActivityInfo.SCREEN_ORIENTATION_USER)
                || (preferredScreenOrientation != null && preferredScreenOrientation == ActivityInfo.SCREEN_ORIENTATION_FULL_USER))
                && super.shouldLockScreenToPortrait()
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // The fragment sees key events first. Returning true there skips the activity's default
        // handling.
        if (stopFragment?.onKeyDown(keyCode, event) == true)
            return true
        return super.onKeyDown(keyCode, event)
    }

    /**
     * Instantiate the `StopFragment` that shows the
     * content of this stop. It can be overriden by subclasses to change
     * to display different types of content in this activity in a reusable way.
     *
     */
    protected open fun instantiateContentFragment(): StopFragment? {
        // Requires stop to have been resolved; a stop ID unknown to the current tour throws here.
        return StopFactory.stopFragment(this, stop!!, intent.getStringExtra(EXTRA_STOP_TYPE))
    }

    private fun setupChainingButton() {
        val button = findViewById<Button>(R.id.stop_chaining_next)
        if (button != null) {
            val chainingStop = stopFragment?.getChainingStop()
            if (chainingStop != null) {
                button.visibility = View.VISIBLE;
                // The stop's chaining_label property, when set, replaces the target stop's title
                // on the button.
                val chainingLabel = TourMLManager.getInstance().getProperty(stop, "chaining_label")
                button.text = chainingLabel ?: chainingStop.title
                ScenarioManager.styleChainingButton(this, tour, stop, button)
                button.setOnClickListener {
                    stopFragment?.openNextStop()
                }
            }
        }
    }
}
