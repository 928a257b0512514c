package com.aldenor.orpheodroidui.stop.quizz.code

import com.aldenor.orpheodroidui.stop.unknown.StopUnknownFragment

/** Shown by its title only: this app does not show this content. */
class StopQuizzCodeFragment : StopUnknownFragment()
