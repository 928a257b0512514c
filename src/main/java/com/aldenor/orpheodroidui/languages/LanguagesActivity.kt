package com.aldenor.orpheodroidui.languages

import android.app.Activity

/** Declared and startable; this app has no screen of its own for it. */
class LanguagesActivity : Activity()
