package com.aldenor.orpheodroidui.stop.m360

import com.aldenor.orpheodroidui.stop.unknown.StopUnknownFragment

/** Shown by its title only: this app does not show this content. */
class Stop360Fragment : StopUnknownFragment()
