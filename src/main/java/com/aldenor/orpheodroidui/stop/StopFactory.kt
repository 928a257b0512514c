/*
 * Picks the screen that presents a tour stop by matching its view-type string, compared without
 * regard to case, against a fixed set of known types. stopFragment and menuFragment build a
 * StopFragment for embedding. stopActivityIntent builds the Intent for a standalone activity. The
 * two fragment builders first check the paired resource arrays custom_stop_view_names and
 * custom_stop_fragment_classes, so an app can add or override types without changing this code.
 * Every fragment is built through StopFragment.newInstance with a stop id, directly or through
 * stopFragmentFromString. A null result means no fragment exists for that type.
 */
package com.aldenor.orpheodroidui.stop

import android.app.Activity
import android.content.Context
import android.content.Intent
import androidx.fragment.app.Fragment
import com.mapbox.mapboxsdk.Mapbox
import com.aldenor.orpheodroidcontroller.managers.theme.ThemeManager
import com.aldenor.orpheodroidcontroller.managers.tourml.TourMLManager
import com.aldenor.orpheodroidmodel.tourml.Stop
import com.aldenor.orpheodroidui.R
import com.aldenor.orpheodroidui.languages.LanguagesActivity
import com.aldenor.orpheodroidui.scenarios.bag.BagMenuFragment
import com.aldenor.orpheodroidui.scenarios.score.ScoreMenuFragment
import com.aldenor.orpheodroidui.scenarios.timeline.TimelineMenuFragment
import com.aldenor.orpheodroidui.stop.alarm.AlarmActivity
import com.aldenor.orpheodroidui.stop.ar.StopARFragment
import com.aldenor.orpheodroidui.stop.arvideo.StopARVideoFragment
import com.aldenor.orpheodroidui.stop.card.StopCardFragment
import com.aldenor.orpheodroidui.stop.draganddrop.view.game.StopMatchingFragment
import com.aldenor.orpheodroidui.stop.flip.StopFlipImagesFragment
import com.aldenor.orpheodroidui.stop.geocaching.StopGeocachingFragment
import com.aldenor.orpheodroidui.stop.html.StopHTMLFragment
import com.aldenor.orpheodroidui.stop.interactive.StopInteractiveFragment
import com.aldenor.orpheodroidui.stop.keyboard.StopKeyboardFragment
import com.aldenor.orpheodroidui.stop.krpano.StopKRPANOFragment
import com.aldenor.orpheodroidui.stop.list.StopListFragment
import com.aldenor.orpheodroidui.stop.list.grid.StopGridFragment
import com.aldenor.orpheodroidui.stop.m360.Stop360Fragment
import com.aldenor.orpheodroidui.stop.map.mapbox.StopMapBoxCustomFragment
import com.aldenor.orpheodroidui.stop.map.mapbox.StopMapBoxFragment
import com.aldenor.orpheodroidui.stop.news.StopNewsFragment
import com.aldenor.orpheodroidui.stop.next.StopNextFragment
import com.aldenor.orpheodroidui.stop.player.StopAudioFragment
import com.aldenor.orpheodroidui.stop.player.StopVideoFragment
import com.aldenor.orpheodroidui.stop.qrcode.StopQRCodeFragment
import com.aldenor.orpheodroidui.stop.quizz.StopQuizzAnswerFragment
import com.aldenor.orpheodroidui.stop.quizz.StopQuizzImagesFragment
import com.aldenor.orpheodroidui.stop.quizz.StopQuizzPuzzleFragment
import com.aldenor.orpheodroidui.stop.quizz.StopQuizzTextsFragment
import com.aldenor.orpheodroidui.stop.quizz.code.StopQuizzCodeFragment
import com.aldenor.orpheodroidui.stop.slideshow.StopSlideShowFragment
import com.aldenor.orpheodroidui.stop.target.StopTargetFragment
import com.aldenor.orpheodroidui.stop.unity.StopUnityFragment
import com.aldenor.orpheodroidui.stop.unknown.StopUnknownFragment
import com.aldenor.orpheodroidui.stop.video360.StopVideo360Activity
import com.aldenor.orpheodroidui.stop.video360.StopVideo360Fragment
import com.aldenor.orpheodroidui.usermanual.UserManualActivity
import java.util.Locale
import kotlin.jvm.JvmStatic

object StopFactory {
    @JvmStatic
    @JvmOverloads
    fun stopFragment(activity: Activity, stop: Stop, forceStopType: String? = null): StopFragment? {
        // A non-null forceStopType wins over the stop's own view, so one stop can be shown through
        // a different screen.
        val stopType = forceStopType ?: stop.view
        val stopId = stop.id

        // The two arrays are read as parallel lists: the name at index i selects the fragment
        // class name at the same index.
        val customViewClasses = activity.resources.getStringArray(R.array.custom_stop_fragment_classes)
        val customViewsNames = activity.resources.getStringArray(R.array.custom_stop_view_names)

        // Custom entries are checked before the built-in types, so a custom name equal to a
        // built-in one, such as "Poi AUDIO", replaces the built-in fragment.
        if (customViewClasses.isNotEmpty() && customViewsNames.isNotEmpty()) {
            for (i in customViewsNames.indices) {

                val customName = customViewsNames[i]
                // Only the first matching name is used. For example, if the names array holds "Poi
                // Quiz" at index 2, a stop whose view is "POI QUIZ" instantiates the class named
                // at index 2 of the classes array.
                if (customName != null && customName.equals(stopType, ignoreCase = true)) {

                    val className = customViewClasses[i]

                    // Throws ClassCastException when the named class is not a StopFragment, rather
                    // than falling back to a built-in type.
                    return stopFragmentFromString(activity, className, stopId)
                }
            }
        }

        // Each comparison ignores case, so "poi audio", "POI AUDIO" and "Poi AUDIO" all reach the
        // same branch.
        if (stopType.equals("List", ignoreCase = true) ||
                stopType.equals("Poi List", ignoreCase = true) ||
                stopType.equals("Group", ignoreCase = true) ||
                stopType.equals("List Item", ignoreCase = true)) {
            return StopFragment.newInstance(StopListFragment(), stopId)
        } else if (stopType.equals("Poi Grid", ignoreCase = true)) {
            return StopFragment.newInstance(StopGridFragment(), stopId)
        } else if (stopType.equals("Poi MAP", ignoreCase = true) ||
                stopType.equals("MAP", ignoreCase = true)) {
            // The map fragment class is read from a string resource by name. Setting the
            // map_open_list_on_map property on the stop switches to the list-on-map variant.
            val fragmentName = if (TourMLManager.getInstance().isProperty(stop, "map_open_list_on_map")) {
                activity.getString(R.string.fragment_map_list)
            } else {
                activity.getString(R.string.fragment_map)
            }
            return stopFragmentFromString(activity, fragmentName, stopId)
        } else if (stopType.equals("Poi MapNextGen", ignoreCase = true)) {
            return StopFragment.newInstance(StopMapBoxCustomFragment(), stopId)
        } else if (stopType.equals("Poi Interactive", ignoreCase = true)) {
            return StopFragment.newInstance(StopInteractiveFragment(), stopId)
        } else if (stopType.equals("Poi AUDIO", ignoreCase = true)) {
            return StopFragment.newInstance(StopAudioFragment(), stopId)
        } else if (stopType.equals("Poi CARD", ignoreCase = true)) {
            return StopFragment.newInstance(StopCardFragment(), stopId)
        } else if (stopType.equals("Poi SLIDESHOW", ignoreCase = true)) {
            return StopFragment.newInstance(StopSlideShowFragment(), stopId)
        } else if (stopType.equals("Poi VIDEO", ignoreCase = true)) {
            return StopFragment.newInstance(StopVideoFragment(), stopId)
        } else if (stopType.equals("Poi AR", ignoreCase = true)) {
            return StopFragment.newInstance(StopARFragment(), stopId)
        } else if (stopType.equals("Poi KRPANO", ignoreCase = true)) {
            return StopFragment.newInstance(StopKRPANOFragment(), stopId)
        } else if (stopType.equals("Poi 360", ignoreCase = true)) {
            return StopFragment.newInstance(Stop360Fragment(), stopId)
        } else if (stopType.equals("Poi VIDEO 360", ignoreCase = true)) {
            return StopFragment.newInstance(StopVideo360Fragment(), stopId)
        } else if (stopType.equals("Poi HTML", ignoreCase = true) ||
                stopType.equals("Poi URL", ignoreCase = true)) {
            return StopFragment.newInstance(StopHTMLFragment(), stopId)
        } else if (stopType.equals("Poi QUIZZ (Texts)", ignoreCase = true)) {
            return StopFragment.newInstance(StopQuizzTextsFragment(), stopId)
        } else if (stopType.equals("Poi QUIZZ (Images)", ignoreCase = true)) {
            return StopFragment.newInstance(StopQuizzImagesFragment(), stopId)
        } else if (stopType.equals("Poi QUIZZ (Matching)", ignoreCase = true)) {
            return StopFragment.newInstance(StopMatchingFragment(), stopId)
        } else if (stopType.equals("Poi QUIZZ (Puzzle)", ignoreCase = true)) {
            return StopFragment.newInstance(StopQuizzPuzzleFragment(), stopId)
        } else if (stopType.equals("Poi QUIZZ (Code)", ignoreCase = true)) {
            return StopFragment.newInstance(StopQuizzCodeFragment(), stopId)
        } else if (stopType.equals("poi flip images", ignoreCase = true) ||
                stopType.equals("poi flip image", ignoreCase = true)) {
            return StopFragment.newInstance(StopFlipImagesFragment(), stopId)
        } else if (stopType.equals("poi custom", ignoreCase = true)) {

            // A custom stop only gets the Unity fragment when its custom_poi_uuid equals this
            // fixed value. Any other uuid leaves the if-chain and ends at the final return null.
            val uuid = TourMLManager.getInstance().getProperty(stop, "custom_poi_uuid")
            if (uuid != null && uuid.equals("123456789", ignoreCase = true)) {
                return StopFragment.newInstance(StopUnityFragment(), stopId)
            }

        } else if (stopType.equals("Poi ALARM", ignoreCase = true)) {

            // Alarm stops have no fragment. stopActivityIntent maps this type to AlarmActivity
            // instead.
            return null

        } else if (stopType.equals("Poi NEXT", ignoreCase = true)) {
            return StopFragment.newInstance(StopNextFragment(), stopId)
        } else if (stopType.equals("Poi GEOCACHING", ignoreCase = true)) {
            return StopFragment.newInstance(StopGeocachingFragment(), stopId)
        } else if (stopType.equals("Poi QRCode", ignoreCase = true)) {
            return StopFragment.newInstance(StopQRCodeFragment(), stopId)
        } else if (stopType.equals("Poi Target", ignoreCase = true)) {
            return StopFragment.newInstance(StopTargetFragment(), stopId)
        } else if (stopType.equals("POI AR Video", ignoreCase = true)) {
            return StopFragment.newInstance(StopARVideoFragment(), stopId)
        }else if (stopType.equals("StopQuizzAnswerFragment", ignoreCase = true)) {
            return StopFragment.newInstance(StopQuizzAnswerFragment(), stopId)
        } else if (stopType.equals("keyboard", ignoreCase = true)) {
            return  StopFragment.newInstance(StopKeyboardFragment(), stop.id)
        }
        // Reached for unmatched types and for the "poi custom" case without the expected uuid.
        return null
    }

    /**
     * Builds the root fragment of a menu tab. tabStop holds the tab_type property, and the content
     * is the first stop that follows it in the current tour. Returns null when nothing follows
     * tabStop.
     */
    @JvmStatic
    fun menuFragment(activity: Activity, tabStop: Stop?): StopFragment? {

        // tab_type may be null. That case gives StopUnknownFragment further down, unless a custom
        // entry matches it first.
        val tabType = TourMLManager.getInstance().getProperty(tabStop, "tab_type")

        val tabTour = TourMLManager.getInstance().currentTour

        // Only the first next stop is used. Its id, not tabStop's, is passed to every fragment
        // built below.
        val nextStops = TourMLManager.getInstance().getNextStops(tabTour, tabStop)

        val nextStop = nextStops.firstOrNull()

        if (nextStop != null) {

            var menuFragment: StopFragment? = null

            // Same custom-class lookup as in stopFragment, here keyed on the tab type. The break
            // keeps the first match.
            val customViewClasses = activity.resources.getStringArray(R.array.custom_stop_fragment_classes)
            val customViewsNames = activity.resources.getStringArray(R.array.custom_stop_view_names)

            if (customViewClasses.isNotEmpty() && customViewsNames.isNotEmpty()) {
                for (i in customViewsNames.indices) {

                    val customName = customViewsNames[i]
                    if (customName != null && customName.equals(tabType, ignoreCase = true)) {

                        val className = customViewClasses[i]
                        val stopId = nextStop.id

                        menuFragment = stopFragmentFromString(activity, className, stopId)
                        break
                    }
                }
            }

            // A custom match skips the built-in table entirely.
            if (menuFragment == null) {
                menuFragment = when {
                    // Tested first so the equals calls in the following branches act on a non-null
                    // tab type.
                    tabType == null -> StopFragment.newInstance(StopUnknownFragment(), nextStop.id)
                    tabType.equals("MapNextGen", ignoreCase = true) ->
                    StopFragment.newInstance(StopMapBoxCustomFragment(), nextStop.id)
                    (tabType.equals("map", ignoreCase = true) || tabType.equals("mapbox", ignoreCase = true)) -> {
                        // Does it contains Mapbox ID ?
                        val idUUID = TourMLManager.getInstance().getProperty(nextStop, listOf("map_mapbox_ID", "mapbox_uuid"))

                        // When either map_mapbox_ID or mapbox_uuid is set, the Mapbox SDK is
                        // initialised with an access token before StopMapBoxFragment is created.
                        // Otherwise the resource-named map fragment is used, as in stopFragment.
                        if (idUUID != null) {
                            val publicToken = activity.resources.getString(R.string.mapbox_access_token)
                            // A token from theme settings takes precedence. The token bundled in
                            // resources is only used when the theme has none.
                            val accessToken = ThemeManager.getInstance().getPropertyString("settings_mapbox_access_token") ?: publicToken
                            Mapbox.getInstance(activity, accessToken)

                            StopFragment.newInstance(StopMapBoxFragment(), nextStop.id)
                        } else {

                            val fragmentName = if (TourMLManager.getInstance().isProperty(nextStop, "map_open_list_on_map")) {
                                activity.resources.getString(R.string.fragment_map_list)
                            } else {
                                activity.resources.getString(R.string.fragment_map)
                            }

                            stopFragmentFromString(activity, fragmentName, nextStop.id)
                        }
                    }
                    tabType.equals("list", ignoreCase = true) -> {

                        // Looks one level deeper: the children of the first next stop.
                        val stops = TourMLManager.getInstance().getNextStops(tabTour, nextStop)

                        // With exactly one child and the menu_list_directly_open_poi_if_only_one
                        // flag on, the tab opens that child's own fragment instead of a one-item
                        // list. That fragment may be null if the child's type has none.
                        if (stops.size == 1 && activity.resources.getBoolean(R.bool.menu_list_directly_open_poi_if_only_one)) {
                            stopFragment(activity, stops[0])
                        } else {
                            StopFragment.newInstance(StopListFragment(), nextStop.id)
                        }
                    }
                    tabType.equals("grid", ignoreCase = true) -> StopFragment.newInstance(StopGridFragment(), nextStop.id)
                    // In tabs, HTML and URL types open the news fragment, unlike stopFragment,
                    // which opens StopHTMLFragment for them.
                    tabType.equals("poi html", ignoreCase = true) || tabType.equals("poi url", ignoreCase = true) -> {
                        StopFragment.newInstance(StopNewsFragment(), nextStop.id)
                    }

                    tabType.equals("keyboard", ignoreCase = true) -> {
                        StopFragment.newInstance(StopKeyboardFragment(), nextStop.id)
                    }
                    tabType.equals("qrcode_view", ignoreCase = true) || tabType.equals("qrcode", ignoreCase = true) -> {
                        StopFragment.newInstance(StopQRCodeFragment(), nextStop.id)
                    }
                    tabType.equals("score", ignoreCase = true) -> {
                        StopFragment.newInstance(ScoreMenuFragment(), nextStop.id)
                    }
                    tabType.equals("bag", ignoreCase = true) -> {
                        StopFragment.newInstance(BagMenuFragment(), nextStop.id)
                    }
                    tabType.equals("timeline", ignoreCase = true) -> {
                        StopFragment.newInstance(TimelineMenuFragment(), nextStop.id)
                    }
                    else -> StopFragment.newInstance(StopUnknownFragment(), nextStop.id)
                }
            }

            // Asks the FragmentManager to keep this tab fragment across configuration changes. The
            // safe call covers the null that the direct-open list branch can return.
            menuFragment?.retainInstance = true

            return menuFragment
        }

        // No stop follows the tab stop, so there is no menu content.
        return null
    }

    @JvmStatic
    @JvmOverloads
    fun stopActivityIntent(activity: Activity, stop: Stop, forceStopType: String? = null): Intent {

        val stopType = forceStopType ?: stop.view

        // Alarm stops return early with CLEAR_TOP and NEW_TASK flags and carry no stop extras.
        if (stopType.equals("Poi ALARM", ignoreCase = true)) {

            return Intent(activity, AlarmActivity::class.java).apply {
                addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP.or(Intent.FLAG_ACTIVITY_NEW_TASK))
            }
        } else if (stopType.equals("poi custom", ignoreCase = true)) {

            // Two custom uuids redirect to app screens. Any other custom stop falls through to the
            // generic StopActivity branch below.
            val uuid = TourMLManager.getInstance().getProperty(stop, "custom_poi_uuid")
            if (uuid != null) {
                if (uuid.equals("poi_redirect_user_manual", ignoreCase = true)) {
                    return Intent(activity, UserManualActivity::class.java)
                } else if (uuid.equals("poi_redirect_languages", ignoreCase = true)) {
                    // Side effect: the calling activity is finished here, while the returned
                    // intent has not yet been started.
                    activity.finish()

                    return Intent(activity, LanguagesActivity::class.java).apply {
                        putExtra("languages_force_display", true)
                    }
                }
            }
        }


        // Lower-casing with Locale.ROOT makes the comparison independent of the device locale.
        // Video, 360 and krpano stops go to StopConfigChangesActivity, and every other type goes
        // to StopActivity.
        val intent: Intent = when (stopType.toLowerCase(Locale.ROOT)) {
            "poi video 360" -> Intent(activity, StopVideo360Activity::class.java)
            "poi video", "poi 360", "poi krpano" -> Intent(activity, StopConfigChangesActivity::class.java)
            else -> Intent(activity, StopActivity::class.java)
        }

        // Only the forced type is passed. The extra is null when no force was given.
        intent.putExtra(StopActivity.EXTRA_STOP_TYPE, forceStopType)

        // The stop id is stored under the fragment's argument key.
        intent.putExtra(StopFragment.ARG_STOP_ID, stop.id)

        // Video stops use the overlay theme
        if (stopType.equals("Poi VIDEO", ignoreCase = true) ||
                stopType.equals("Poi VIDEO 360", ignoreCase = true)) {

            // Applies to both video types, even though they open different activities above.
            intent.putExtra(StopActivity.EXTRA_ACTIVITY_THEME, R.style.AppThemeOverlay)

        }

        return intent
    }

    /**
     * Creates a fragment from a fully qualified class name taken from resources, then passes it
     * with the stop id to StopFragment.newInstance.
     */
    private fun stopFragmentFromString(context: Context, fragmentName: String, stopId: String): StopFragment {

        // Fragment.instantiate creates the fragment by reflection through its no-argument
        // constructor. A missing class or constructor makes it throw.
        val fragment = Fragment.instantiate(context, fragmentName)

        if (fragment is StopFragment) {
            return StopFragment.newInstance(fragment, stopId)
        } else {
            // Fails loudly so a wrong class name in the custom resources is found at once, instead
            // of producing a blank screen.
            throw ClassCastException("Custom stop '$fragmentName' should extends StopFragment")
        }

    }
}
