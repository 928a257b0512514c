package com.aldenor.orpheodroidui.stop.unknown

import android.content.pm.ActivityInfo
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.aldenor.orpheodroidui.stop.StopFragment

/**
 * A stop whose content this app does not show: its title only. The stops of other types that this
 * app does not show extend it, and so do stops with views of their own (lists, grids, next and
 * geocaching stops) for its empty clear, refresh, resume and pause.
 */
open class StopUnknownFragment : StopFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        TextView(inflater.context).apply { text = mStop?.title }

    override fun clear() {}

    override fun refresh() {}

    override fun resume() {}

    override fun pause() {}

    override fun preferredScreenOrientation(): Int = ActivityInfo.SCREEN_ORIENTATION_FULL_USER
}
