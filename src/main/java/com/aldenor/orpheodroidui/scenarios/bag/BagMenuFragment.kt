package com.aldenor.orpheodroidui.scenarios.bag

import com.aldenor.orpheodroidui.stop.unknown.StopUnknownFragment

/** Shown by its title only: this app does not show this content. */
class BagMenuFragment : StopUnknownFragment()
