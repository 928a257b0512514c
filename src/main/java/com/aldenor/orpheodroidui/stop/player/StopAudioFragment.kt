package com.aldenor.orpheodroidui.stop.player

import com.aldenor.orpheodroidui.stop.unknown.StopUnknownFragment

/** Shown by its title only: this app does not show this content. */
class StopAudioFragment : StopUnknownFragment()
