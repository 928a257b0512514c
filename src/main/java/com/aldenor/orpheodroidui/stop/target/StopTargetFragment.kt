package com.aldenor.orpheodroidui.stop.target

import com.aldenor.orpheodroidui.stop.unknown.StopUnknownFragment

/** Shown by its title only: this app does not show this content. */
class StopTargetFragment : StopUnknownFragment()
