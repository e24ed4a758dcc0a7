/*
 * Shows the saved changelog history of one package in a full-screen list fragment. The title and
 * icon come from the installed app's info, else from observed info, else the bare package name.
 * The package name arrives in the launching intent's extras. Those extras are reused as the
 * fragment's arguments with header hiding switched on, since the action bar already carries the
 * title and icon. The options menu is kept so it can be rebuilt when this activity handles a
 * configuration change itself.
 */
package com.jalvoria.changelogviewer.history;

import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.os.Bundle;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.jalvoria.changelogviewer.R;
import com.jalvoria.changelogviewer.util.ThemeHelper;
import com.jalvoria.changelogviewer.pinfo2.LocalPInfo;
import com.jalvoria.changelogviewer.pinfo2.LocalPInfoCache;
import com.jalvoria.changelogviewer.pinfo2.ObservedPInfo;
import com.jalvoria.changelogviewer.pinfo2.ObservedPInfoStore;

public class HistoryActivity extends SherlockFragmentActivity
{
    private Menu menu;
    private HistoryListFragment fragment;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // The theme is set here, before the fragment's layout is inflated, so the list picks it
        // up.
        setTheme(ThemeHelper.getThemeId(this));

        Bundle extras = getIntent().getExtras();
        String packageName = extras.getString("packageName");
        if (packageName == null) {
            finish();
        }

        Drawable icon = null;
        // Installed apps take precedence; observed info is only consulted when no local info is
        // found.
        LocalPInfo pInfo = LocalPInfoCache.getPInfo(this, packageName);
        if (pInfo != null) {
            setTitle(getString(R.string.history) + ": " + pInfo.getLabel());
            icon = pInfo.getIcon(this);
        }
        else {
            ObservedPInfo observedPInfo = ObservedPInfoStore.get(packageName);
            if (observedPInfo != null) {
                setTitle(getString(R.string.history) + ": " + observedPInfo.getLabel());
                icon = observedPInfo.getIcon();
            }
            else {
                setTitle(packageName);
            }
        }

        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        if (icon != null) {
            actionBar.setIcon(icon);
        }

        fragment = new HistoryListFragment();
        fragment.setHasOptionsMenu(true);
        // The same extras bundle goes to the fragment, so it also gets packageName and shows that
        // package in its onStart.
        extras.putBoolean("hideHeader", true);
        fragment.setArguments(extras);
        getSupportFragmentManager().beginTransaction().replace(android.R.id.content, fragment).commit();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // Up in the action bar just closes this screen; the item still goes on to the superclass.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        // Kept so onConfigurationChanged can refill it; returning true lets the menu show.
        this.menu = menu;
        return true;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);

        // The menu is cleared and the fragment inflates its options again, which also rebuilds its
        // share provider for the current package.
        if (menu != null) {
            menu.close();
            menu.clear();

            if (fragment != null) fragment.onCreateOptionsMenu(menu, getSupportMenuInflater());
        }
    }
}
