/*
 * Lists the saved versions of one package, highest version code first, through a cursor adapter
 * whose date and changelog cells are formatted by HistoryViewBinder. showPackage is the entry
 * point: it records the package, fills the optional heading, swaps in a fresh cursor from the
 * shared HistoryManager and refreshes the share intent. The package comes from the arguments on
 * each onStart, or from a host calling showPackage directly. Sharing sends the full changelog
 * text: through a ShareActionProvider on Ice Cream Sandwich and later, or through a plain share
 * call on older platforms.
 */
package com.jalvoria.changelogviewer.history;

import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.SimpleCursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockListFragment;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.widget.ShareActionProvider;
import com.jalvoria.changelogviewer.R;
import com.jalvoria.changelogviewer.util.NetworkUtils;
import com.jalvoria.changelogviewer.util.ThemeHelper;
import com.jalvoria.changelogviewer.interfaces.ItemCallback;
import com.jalvoria.changelogviewer.layout.SwipeListener;
import com.jalvoria.changelogviewer.pinfo2.LocalPInfo;
import com.jalvoria.changelogviewer.pinfo2.LocalPInfoCache;
import com.jalvoria.changelogviewer.pinfo2.ObservedPInfo;
import com.jalvoria.changelogviewer.pinfo2.ObservedPInfoStore;

public class HistoryListFragment extends SherlockListFragment
{
    private TextView headingView;

    private SimpleCursorAdapter adapter;
    private HistoryManager historyManager;

    private ItemCallback listener;

    private ShareActionProvider shareProvider;
    private String packageName;
    
    /**
     * Set in onStart from whether the layout has a heading view; onCreateView reads it before
     * that, so on the first view it is still false.
     */
    private boolean headerShown = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.history_fragment_layout, container, false);
        
        View header = view.findViewById(R.id.relativeLayoutHistoryHeading);
        Bundle bundle = getArguments();
        // With hideHeader set, the heading block is gone on first creation, because headerShown is
        // only updated after the view exists.
        if (header != null && bundle != null && bundle.getBoolean("hideHeader")) {
            header.setVisibility(headerShown ? View.VISIBLE : View.GONE);
        } 

        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        FragmentActivity activity = getActivity();
        // The manager is one shared instance, so its database and latest-entry cache are shared
        // with the rest of the app.
        historyManager = HistoryManager.getInstance(activity);

        String from[] = new String[] {
                        "version_name", "changelog", "save_date"
        };

        // Each column in from is bound to the view id at the same position in to.
        int[] to = new int[] {
                        R.id.textViewVersion, R.id.textViewChangelog, R.id.textViewDate
        };

        final int itemLayout = ThemeHelper.getItemLayout(activity);

        // No cursor yet; showPackage supplies one. Flags 0 registers no content observer, so the
        // list only changes when the cursor is swapped.
        adapter = new SimpleCursorAdapter(activity, itemLayout, null, from, to, 0);
        adapter.setViewBinder(new HistoryViewBinder(this, activity));
    }

    @Override
    public void onStart()
    {
        super.onStart();
        
        headingView = (TextView) getView().findViewById(R.id.textViewHistoryHeading);
        // Layouts without the heading view leave headerShown false, so showPackage skips filling
        // it.
        headerShown = headingView != null;

        // Swipe handling is attached only if setListener was called before this start.
        if (listener != null) {
            SwipeListener swipeListener = new SwipeListener(getActivity());
            getListView().setOnTouchListener(swipeListener);
            swipeListener.setCallback(listener);
        }

        // Arguments are read on every start, so coming back to the fragment requeries the package
        // and replaces the cursor.
        Bundle args = getArguments();
        if (args != null) {
            String pn = args.getString("packageName");
            if (pn != null) {
                showPackage(pn);
            }
        }
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        // Closes the last cursor shown.
        adapter.changeCursor(null);
    }

    public void setListener(ItemCallback listener)
    {
        this.listener = listener;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
    {
        inflater.inflate(R.menu.history_options, menu);

        // On older platforms the item gets no action provider, and onOptionsItemSelected does the
        // sharing instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            MenuItem item = menu.findItem(R.id.options_history_share);
            shareProvider = (ShareActionProvider) item.getActionProvider();
            shareProvider.setShareHistoryFileName(ShareActionProvider.DEFAULT_SHARE_HISTORY_FILE_NAME);
            // Until a package is shown there is nothing to share; showPackage sets the intent
            // later.
            if (packageName != null) {
                updateShareIntent();
            }
        }

        super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * Sets a plain-text send intent carrying every stored version of the current package. It does
     * nothing until the menu has created the provider, which happens only on Ice Cream Sandwich
     * and later.
     */
    private void updateShareIntent()
    {
        if (shareProvider != null) {
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("text/plain");
            intent.putExtra(Intent.EXTRA_TEXT, historyManager.getFullChangelog(packageName));
            shareProvider.setShareIntent(intent);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        boolean result;

        switch (item.getItemId()) {
            case R.id.options_history_share:
                // Older platforms share here; on newer ones the provider handles the item and the
                // case falls through to the superclass.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                    if (packageName != null) {
                        NetworkUtils.shareText(historyManager.getFullChangelog(packageName), getActivity());
                    }
                    result = true;
                    break;
                }
                // fall through

            default:
                result = super.onOptionsItemSelected(item);
                break;
        }

        return result;
    }

    public void showPackage(String packageName)
    {
        // Stored first so the share intent and later menu rebuilds use this package.
        this.packageName = packageName;
        
        if (headerShown) {
            Drawable icon;
            String name;

            // The heading is looked up in order: installed info, then observed info, then the
            // package name with the default icon.
            LocalPInfo pInfo = LocalPInfoCache.getPInfo(getActivity(), packageName);
            if (pInfo != null) {
                name = pInfo.getLabel();
                icon = pInfo.getIcon(getActivity());
            }
            else {
                ObservedPInfo observedPInfo = ObservedPInfoStore.get(packageName);
                if (observedPInfo != null) {
                    name = observedPInfo.getLabel();
                    icon = observedPInfo.getIcon();
                }
                else {
                    icon = LocalPInfo.DEFAULT_ICON;
                    name = packageName;
                }
            }
            headingView.setText(name);
            ((ImageView)getView().findViewById(R.id.imageViewHistoryIcon)).setImageDrawable(icon);
        }

        // changeCursor closes the previous cursor, so repeated calls leave only the latest one
        // open.
        Cursor cursor = historyManager.queryHistory(packageName);
        adapter.changeCursor(cursor);
        setListAdapter(adapter);
        updateShareIntent();
    }
}
