package com.aldenor.orpheodroidui.menu

import android.os.Bundle
import androidx.fragment.app.Fragment
import com.aldenor.orpheodroidcontroller.download.bg.DownloadAssetHandler
import com.aldenor.orpheodroidcontroller.download.bg.DownloadManager
import com.aldenor.orpheodroidcontroller.managers.tourml.TourMLManager
import com.aldenor.orpheodroidcontroller.persistence.files.DataFilesPersistence
import com.aldenor.orpheodroidmodel.tourml.Stop
import com.aldenor.orpheodroidmodel.tourml.extended.Application
import com.aldenor.orpheodroidui.R
import com.aldenor.orpheodroidui.navigation.NavigationViewActivity
import com.aldenor.orpheodroidui.stop.IStopActivity
import com.aldenor.orpheodroidui.stop.StopFactory

/**
 * The launcher: fetches the theme's and the current tour's assets, then shows one tab of the tour
 * (the first unless EXTRA_TAB says which), and lists the tabs in the navigation drawer.
 */
class MenuActivity : NavigationViewActivity(), IStopActivity, IMenuActivity {

    companion object {
        const val EXTRA_TAB = "EXTRA_TAB"

        /** The tabs: the current tour's stops that have a tab_type property, in order. */
        @JvmStatic
        fun tabs(): List<Stop> {
            val manager = TourMLManager.getInstance()
            return manager.currentTour?.stopList.orEmpty().filter { manager.getProperty(it, "tab_type") != null }
        }
    }

    private var currentFragment: Fragment? = null

    override fun initActivity(application: Application, savedInstanceState: Bundle?) {
        setContentView(R.layout.stop_base)
        initNavigationView(R.id.navigation_view, R.id.drawer_layout)
        if (savedInstanceState == null) {
            // The theme's and the tour's assets are fetched into the store first, for the screens
            // that read them from there.
            val assets = application.assetList + TourMLManager.getInstance().currentTour?.assetList.orEmpty()
            val tab = intent.getIntExtra(EXTRA_TAB, 0)
            if (assets.isEmpty()) openTab(tab) else DownloadManager.getInstance().downloadAssets(this, assets, DataFilesPersistence(this),
                object : DownloadAssetHandler {
                    override fun onComplete() = runOnUiThread { openTab(tab) }
                })
        } else {
            currentFragment = supportFragmentManager.findFragmentById(R.id.stop_content)
        }
    }

    /** Shows the tab's fragment in place. */
    override fun openTab(position: Int) {
        val fragment = tabs().getOrNull(position)?.let { StopFactory.menuFragment(this, it) } ?: return
        currentFragment = fragment
        supportFragmentManager.beginTransaction().replace(R.id.stop_content, fragment).commitNow()
    }

    override fun isCurrentFragment(fragment: Fragment): Boolean = fragment === currentFragment
}
