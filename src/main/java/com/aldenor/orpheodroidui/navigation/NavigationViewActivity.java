package com.aldenor.orpheodroidui.navigation;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.aldenor.orpheodroidcontroller.managers.tourml.TourMLManager;
import com.aldenor.orpheodroidmodel.tourml.Stop;
import com.aldenor.orpheodroidmodel.tourml.Tour;
import com.aldenor.orpheodroidmodel.tourml.extended.Application;
import com.aldenor.orpheodroidui.OrpheoApplication;
import com.aldenor.orpheodroidui.R;
import com.aldenor.orpheodroidui.menu.MenuActivity;
import com.aldenor.orpheodroidui.scenarios.ScenarioManager;
import com.aldenor.orpheodroidui.stop.IStopActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * A screen with the action bar and the navigation drawer that lists the tabs.
 */
public abstract class NavigationViewActivity extends FragmentActivity implements IStopActivity {

    protected OrpheoActionBar actionBar;
    protected DrawerLayout drawerLayout;
    private Tour scoreTour;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initActivity(OrpheoApplication.getTourApplication(this), savedInstanceState);
        if (shouldLockScreenToPortrait()) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    @Override
    protected void onStart() {
        // After the fragments' views, which show the back button
        super.onStart();
        updateBackButtonVisibility();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (scoreTour != null) {
            actionBar.setScore(ScenarioManager.getScore(this, scoreTour.getId()));
        }
    }

    /** Hands the results of the requests that a shown stop made through this screen on to that stop. */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.stop_content);
        if (fragment != null) {
            fragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.stop_content);
        if (fragment != null) {
            fragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    /** Sets the screen up with the loaded application data. */
    protected abstract void initActivity(Application application, Bundle savedInstanceState);

    @Override
    public OrpheoActionBar getOrpheoActionBar() {
        return actionBar;
    }

    /** Finds the action bar, and fills the drawer with the tabs; a choice opens that tab. */
    protected void initNavigationView(int navigationViewId, int drawerLayoutId) {
        actionBar = findViewById(R.id.orpheo_action_bar);
        drawerLayout = findViewById(drawerLayoutId);
        ListView navigationView = findViewById(navigationViewId);
        List<String> titles = new ArrayList<>();
        for (Stop tab : MenuActivity.tabs()) {
            titles.add(tab.getTitle());
        }
        navigationView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, titles));
        navigationView.setOnItemClickListener((parent, view, position, id) -> {
            drawerLayout.closeDrawers();
            openTab(position);
        });
        actionBar.setOnClickMenuListener(v -> drawerLayout.openDrawer(navigationView));
    }

    /** Opens the menu screen on this tab. */
    protected void openTab(int position) {
        Intent intent = new Intent(this, MenuActivity.class);
        intent.putExtra(MenuActivity.EXTRA_TAB, position);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    protected void updateBackButtonVisibility() {
        actionBar.displayBack(true);
        actionBar.displayClose(false);
    }

    /** Phones (smallest width under 600dp) are locked to portrait. */
    protected boolean shouldLockScreenToPortrait() {
        return getResources().getConfiguration().smallestScreenWidthDp < 600;
    }

    /** Shows the current tour's score on the action bar once it is not zero. */
    protected void setupScoreAction() {
        scoreTour = TourMLManager.getInstance().getCurrentTour();
    }
}
