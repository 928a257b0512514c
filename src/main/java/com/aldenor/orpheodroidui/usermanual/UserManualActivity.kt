package com.aldenor.orpheodroidui.usermanual

import android.app.Activity

/** Declared and startable; this app has no screen of its own for it. */
class UserManualActivity : Activity()
