package com.aldenor.orpheodroidui.stop.video360

import com.aldenor.orpheodroidui.stop.unknown.StopUnknownFragment

/** Shown by its title only: this app does not show this content. */
class StopVideo360Fragment : StopUnknownFragment()
