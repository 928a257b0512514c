package com.aldenor.orpheodroidui.stop;

import com.aldenor.orpheodroidui.navigation.OrpheoActionBar;

/** A screen that shows stops under its action bar. */
public interface IStopActivity {
    OrpheoActionBar getOrpheoActionBar();
}
