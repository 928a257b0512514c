package com.aldenor.orpheodroidui.menu

import androidx.fragment.app.Fragment

/** A screen that shows one of several tab fragments. */
interface IMenuActivity {
    fun isCurrentFragment(fragment: Fragment): Boolean
}
