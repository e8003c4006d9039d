package com.zaltazo.photoresizer.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.material.navigation.NavigationView;
import com.zaltazo.photoresizer.R;
import com.zaltazo.photoresizer.classes.CommonFunctions;

/**
 * Sets getContentViewId() as the content and, unless mayCreateNavigationDrawer() says otherwise,
 * puts it inside a navigation drawer. The drawer is opened by swiping from the edge only: no
 * drawer toggle is set, so the home button stays with the activities that handle it themselves.
 */
public abstract class BaseActivity extends AppCompatActivity {
    DrawerLayout mDrawerLayout;
    NavigationView mNavigationView;

    public abstract int getContentViewId();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // This runs inside the subclass's call to super.onCreate, so an override must not depend
        // on state the subclass sets after that call.
        if (mayCreateNavigationDrawer())
            createNavigationDrawer();
        else
            setContentView(getContentViewId());
    }

    /**
     * Subclasses return false to show their content without the navigation drawer.
     */
    public boolean mayCreateNavigationDrawer()
    {
        return true;
    }

    private void createNavigationDrawer()
    {
        setContentView(R.layout.activity_base);
        mDrawerLayout = findViewById(R.id.drawerLayout);
        FrameLayout contentFrameLayout = findViewById(R.id.contentFrameLayout);
        // Attaching to the frame puts the subclass content inside the drawer layout, so
        // findViewById in the subclass finds its views as usual.
        getLayoutInflater().inflate(getContentViewId(), contentFrameLayout, true);

        mNavigationView = findViewById(R.id.navigationView);
        mNavigationView.setNavigationItemSelectedListener(item -> {
            mDrawerLayout.closeDrawer(GravityCompat.START);
            // Returning true shows the item as selected in the drawer. Unknown items return false
            // and stay unselected.
            return onNavigationItemSelected(item);
        });
    }

    private boolean onNavigationItemSelected(MenuItem item)
    {
        Class<?> activityClass;
        int id = item.getItemId();
        if (id == R.id.navigationMainScreen)
            activityClass = MainActivity.class;
        else if (id == R.id.navigationImagesInOutputFolder)
            activityClass = ListOfImagesInFolderActivity.class;
        else if (id == R.id.navigationPurchasePremium)
            activityClass = PurchasePremiumActivity.class;
        else if (id == R.id.navigationOtherApps)
            activityClass = OtherAppsActivity.class;
        else
            return false;

        // Picking the screen already shown only closes the drawer.
        if (activityClass != getClass())
            startActivity(new Intent(this, activityClass));
        return true;
    }

    @Override
    public void onBackPressed() {
        // mDrawerLayout is null when mayCreateNavigationDrawer() returned false; back then always
        // goes to the default handling.
        if (mDrawerLayout != null && mDrawerLayout.isDrawerOpen(GravityCompat.START))
            mDrawerLayout.closeDrawer(GravityCompat.START);
        else
            super.onBackPressed();
    }

    /**
     * Colours the bar of the action mode that was just started with the accent colour. Called
     * from ActionMode.Callback.onCreateActionMode, when the bar view already exists.
     */
    public void setActionModeBackgroundColor()
    {
        // The bar is action_mode_bar when the mode is shown by the window (toolbar activities),
        // and action_context_bar when it is shown by the window's own action bar.
        View actionModeBar = findViewById(androidx.appcompat.R.id.action_mode_bar);
        if (actionModeBar == null)
            actionModeBar = findViewById(androidx.appcompat.R.id.action_context_bar);
        // When neither bar is found, nothing is coloured.
        if (actionModeBar != null)
            actionModeBar.setBackgroundColor(CommonFunctions.getAccentColor(this));
    }
}
