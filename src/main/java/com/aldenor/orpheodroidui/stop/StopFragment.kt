package com.aldenor.orpheodroidui.stop

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import androidx.fragment.app.Fragment

import com.aldenor.orpheodroidcontroller.managers.tourml.TourMLManager
import com.aldenor.orpheodroidcontroller.managers.translation.TranslationManager
import com.aldenor.orpheodroidcontroller.persistence.IDataPersistence
import com.aldenor.orpheodroidcontroller.persistence.files.DataFilesPersistence
import com.aldenor.orpheodroidmodel.tourml.Stop
import com.aldenor.orpheodroidmodel.tourml.Tour
import com.aldenor.orpheodroidui.R
import com.aldenor.orpheodroidui.menu.IMenuActivity
import com.aldenor.orpheodroidui.scenarios.BubbleManager
import com.aldenor.orpheodroidui.scenarios.ScenarioManager
import com.aldenor.orpheodroidui.stop.slideshow.StopSlideShowFragment

abstract class StopFragment : Fragment() {

    companion object {

        /**
         * Bundle argument containing the ID of the `Stop` to be displayed.
         */
        const val ARG_STOP_ID = "ARG_STOP_ID"

        /**
        * Bundle argument telling whether a pause broadcast is sent when the stop is created.
        */
        const val ARG_STOP_PAUSE_AUDIO = "ARG_STOP_PAUSE_AUDIO"

        /**
         * Broadcast action used to control a displayed `Stop`.
         */
        const val BROADCAST_ACTION_STOP = "BROADCAST_ACTION_STOP"
        const val BROADCAST_EXTRA_STOP_ID = "BROADCAST_EXTRA_STOP_ID"
        const val BROADCAST_ACTION_STOP_RESUME = "BROADCAST_ACTION_STOP_RESUME"
        const val BROADCAST_ACTION_STOP_PAUSE = "BROADCAST_ACTION_STOP_PAUSE"
        const val BROADCAST_ACTION_STOP_FINISH = "BROADCAST_ACTION_STOP_FINISH"

        @JvmStatic
        fun <T: StopFragment> newInstance(fragment: T, stopId: String): T {

            // Replaces any existing arguments, so only ARG_STOP_ID is set and ARG_STOP_PAUSE_AUDIO
            // falls back to its default of true.
            val args = Bundle()
            args.putString(ARG_STOP_ID, stopId)
            fragment.arguments = args

            return fragment
        }
    }


    /**
     * Inner data
     */
    @JvmField protected var stopActivityListener: IStopActivity? = null
    @JvmField protected var mTour: Tour? = null
    @JvmField protected var mStop: Stop? = null
    @JvmField protected var dataPersistence: IDataPersistence? = null
    protected var keycode: String? = null
    protected var displayKeycodeBeforeTitle = false

    /**
     * Receiver to resume, pause or finish the stop content if needed.
     */
    private val receiverStop = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            val stopID = intent.getStringExtra(BROADCAST_EXTRA_STOP_ID)
            // Case-insensitive match on the stop ID. A missing extra never matches a resolved
            // stop, so broadcasts without an ID are ignored here.
            if (!stopID.equals(mStop?.id ?: "", ignoreCase = true)) return

            // The three flags are checked independently. One broadcast may resume, pause and
            // finish, in that order.
            if (intent.getBooleanExtra(BROADCAST_ACTION_STOP_RESUME, false))
                this@StopFragment.resume()

            if (intent.getBooleanExtra(BROADCAST_ACTION_STOP_PAUSE, false))
                this@StopFragment.onPauseStop()

            if (intent.getBooleanExtra(BROADCAST_ACTION_STOP_FINISH, false))
                this@StopFragment.finishActivity()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Init tour & stop data
        var pauseAudio = false
        if (arguments != null) {
            val stopId = arguments!!.getString(StopFragment.ARG_STOP_ID,"")
            // Pausing is the default when the argument is absent.
            pauseAudio = arguments!!.getBoolean(StopFragment.ARG_STOP_PAUSE_AUDIO, true)
            mTour = TourMLManager.getInstance().currentTour
            mStop = TourMLManager.getInstance().getStopById(mTour, stopId)
        }

        // An unknown stop ID finishes the host activity and skips persistence and keycode setup.
        if (this.mStop == null) {
            finishActivity()
            return
        }

        if(pauseAudio) {
            // Sent without BROADCAST_EXTRA_STOP_ID, so this class's own receiver ignores it; only
            // other receivers of the action react.
            val pause = Intent(BROADCAST_ACTION_STOP)
            pause.putExtra(BROADCAST_ACTION_STOP_PAUSE, true)
            context?.sendBroadcast(pause)
        }

        // Init persistence
        context?.let {
            dataPersistence = DataFilesPersistence(it)
        }

        // Check menu data management
        updateDataMenuFragment()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        updateActionBar()

        // Scenarios (chaining, ...)
        checkChaining()
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Null when the host does not implement IStopActivity, in which case action bar updates do
        // nothing.
        stopActivityListener = context as? IStopActivity

        val actionFilter = IntentFilter(BROADCAST_ACTION_STOP)
        // Registered on attach and unregistered on detach, so broadcasts reach the fragment only
        // while it is attached.
        context.registerReceiver(receiverStop, actionFilter)
    }

    override fun onDetach() {
        super.onDetach()
        stopActivityListener = null
        context?.unregisterReceiver(receiverStop)
    }

    override fun startActivity(intent: Intent?) {
        val stack = intent?.getBooleanExtra("stack", false) ?: false
        // With chaining, opening another screen finishes this one unless the intent carries a true
        // "stack" extra, so chained stops do not pile up on the back stack.
        if (ScenarioManager.hasChaining(mTour) && !stack) {
            finishActivity()
        }

        super.startActivity(intent)
    }

    /** Clear inner data. */
    abstract fun clear()

    /** Refresh inner data. */
    abstract fun refresh()

    /** Resume the stop and its data. */
    abstract fun resume()

    /** Pause the stop and its data. */
    abstract fun pause()

    /** Screen orientation working with each stop config. */
    abstract fun preferredScreenOrientation(): Int

    open fun isChainedStop(): Boolean {
        // Bag items and slideshow stops are never treated as chained.
        return ScenarioManager.hasChaining(mTour) && !ScenarioManager.isBagItem(mStop) && this !is StopSlideShowFragment
    }

    open fun getChainingStop(): Stop? {
        // chaining_ref names the next stop. The result is null when the property is absent or no
        // stop in the current tour has that ID.
        val chainingStopRef = TourMLManager.getInstance().getProperty(mStop, "chaining_ref")
        return if (chainingStopRef != null) {
            TourMLManager.getInstance().getStopById(mTour, chainingStopRef)
        } else null

    }

    open fun checkChaining() {
        // An unknown stop has already asked its screen to finish, and has nothing to chain.
        if (ScenarioManager.hasChaining(mTour) && mStop != null && !ScenarioManager.isBagItem(mStop)) {
            // Stops that are already reachable just record the visit and jump to the last visited
            // stop. A stop reached for the first time with a map marker announces the unlock and
            // closes instead.
            if (ScenarioManager.isIntro(mTour, mStop!!.id)
                    || ScenarioManager.isVisited(context, mTour!!.id, mStop!!.id)
                    || !ScenarioManager.hasMapMarker(mTour, mStop)) {
                // Current stop is intro /was already visited or does not have a map marker (bag item) => Simply update current stop visited state
                ScenarioManager.visitStop(context!!, mTour!!, mStop!!)
                // Open the last visited stop if it differs from the current one
                val lastVisitedStopId = ScenarioManager.getLastVisitedStopId(context!!, mTour!!.id)
                if (lastVisitedStopId != null) {
                    if (lastVisitedStopId != mStop!!.id) {
                        val previousStop = TourMLManager.getInstance().getStopById(mTour, lastVisitedStopId)
                        if (previousStop != null) {
                            // This goes through the startActivity override, so the current screen
                            // is finished too.
                            startActivity(StopFactory.stopActivityIntent(activity!!, previousStop))
                        }
                    }
                }
            } else {
                // Current stop is newly unlocked => notify it with a bubble and close the current activity.

                // Mark current stop as visited
                ScenarioManager.visitStop(context!!, mTour!!, mStop!!)

                // Show bubble
                BubbleManager.instance.push(context,
                        TranslationManager.getInstance().getTranslationForDefaultLocale(context, "poi_unlock_notification"),
                        resources.getDrawable(R.drawable.unlocked),
                        StopFactory.stopActivityIntent(activity!!, mStop!!))

                // The bubble intent reopens this stop, so closing now leaves it to be opened from
                // the notification.
                finishActivity()
            }
        }
    }

    open fun openNextStop() {
        val chainingStop = getChainingStop()
        if (chainingStop != null)
            startActivity(StopFactory.stopActivityIntent(activity!!, chainingStop))
    }

    open fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // Nothing to do by default.
        return false
    }

    protected val menuActivityCallback: IMenuActivity?
        get() = stopActivityListener as? IMenuActivity

    open fun updateActionBar() {
        // Is current visible
        val menuActivityCallback = menuActivityCallback
        // Inside a menu host only the currently shown fragment writes the action bar; other hosts
        // always do.
        if (menuActivityCallback != null && !menuActivityCallback.isCurrentFragment(this)) {
            return
        } // Nothing to do...

        // Apply stop properties (keycode...)
        val title = mStop?.title?: ""
        stopActivityListener?.orpheoActionBar?.setTitle(title)
        // Precedence is keycode alone, then keycode before title, then title. With keycode 12 and
        // title Hall, the second case shows "12 - Hall".
        if (keycode != null) {
            if (resources.getBoolean(R.bool.title_use_keycode_instead_of_title)) {
                stopActivityListener?.orpheoActionBar?.setTitle(keycode)
            } else if (resources.getBoolean(R.bool.title_display_keycode_before_title) || displayKeycodeBeforeTitle) {
                // Display keycode with stop title
                if (title.isEmpty()) {
                    stopActivityListener?.orpheoActionBar?.setTitle(keycode)
                } else {
                    stopActivityListener?.orpheoActionBar?.setTitle(keycode + " - " + title)
                }
            }
        }

        // Force back button
        stopActivityListener?.orpheoActionBar?.displayBack(true)
    }

    protected open fun onPauseStop() {
        // Pause stop content (by default)
        pause()
    }

    protected open fun finishActivity() {
        activity?.finish()
    }

    protected open fun updateDataMenuFragment() {
        // Search for keycode data (keycode, display keycode...)
        displayKeycodeBeforeTitle = false
        keycode = null

        // Parse stop properties
        if (mStop?.propertySet != null && mStop?.propertySet?.list != null) {
            mStop?.propertySet?.list?.let { properties ->
                properties.forEach { property ->
                    // Always display the keycode
                    if (property.name.equals("poi_display_keycode", ignoreCase = true) && property.property == "true") {
                        displayKeycodeBeforeTitle = true
                    }

                    // Keycode value
                    if (property.name.equals("keycode", ignoreCase = true) || property.name.equals("poi_keycode", ignoreCase = true)) {
                        // If several keycode properties exist, the last one in the list wins.
                        keycode = property.property
                    }
                }
            }
        }
    }
}
