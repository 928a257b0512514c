package com.aldenor.orpheodroidui.stop.flip

import com.aldenor.orpheodroidui.stop.unknown.StopUnknownFragment

/** Shown by its title only: this app does not show this content. */
class StopFlipImagesFragment : StopUnknownFragment()
