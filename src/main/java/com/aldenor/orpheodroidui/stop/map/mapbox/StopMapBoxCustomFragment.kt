package com.aldenor.orpheodroidui.stop.map.mapbox

import com.aldenor.orpheodroidui.stop.unknown.StopUnknownFragment

/** Shown by its title only: this app does not show this content. */
class StopMapBoxCustomFragment : StopUnknownFragment()
