package com.aldenor.orpheodroidui.stop

/** Hosts the stops that handle configuration changes themselves (declared in the manifest). */
open class StopConfigChangesActivity : StopActivity()
