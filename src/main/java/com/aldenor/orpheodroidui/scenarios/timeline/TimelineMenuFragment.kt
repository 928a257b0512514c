package com.aldenor.orpheodroidui.scenarios.timeline

import com.aldenor.orpheodroidui.stop.unknown.StopUnknownFragment

/** Shown by its title only: this app does not show this content. */
class TimelineMenuFragment : StopUnknownFragment()
