package com.aldenor.orpheodroidui.stop.video360

import com.aldenor.orpheodroidui.stop.StopActivity

/** Hosts the video 360 stops. */
class StopVideo360Activity : StopActivity()
