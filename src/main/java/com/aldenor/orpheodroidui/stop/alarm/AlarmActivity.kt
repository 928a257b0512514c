package com.aldenor.orpheodroidui.stop.alarm

import android.app.Activity

/** Declared and startable; this app has no screen of its own for it. */
class AlarmActivity : Activity()
