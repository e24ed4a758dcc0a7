package com.jalvoria.changelogviewer.market;

import android.content.Context;
import android.os.Build;
import android.preference.PreferenceManager;

import com.gc.android.market.api.MarketSession;
import com.gc.android.market.api.model.Market;
import com.jalvoria.changelogviewer.cache.CacheFactory;
import com.jalvoria.changelogviewer.cache.ChangelogDatabase;
import com.jalvoria.changelogviewer.history.HistoryManager;
import com.jalvoria.changelogviewer.market.auth.AuthTokenProvider;
import com.jalvoria.changelogviewer.pinfo2.AbstractPInfo;
import com.jalvoria.changelogviewer.pinfo2.ObservedPInfo;
import com.jalvoria.changelogviewer.util.AppSettings;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Asks the market for apps: a search for apps to observe, and lookups of the newest version of
 * apps with its changes, which go into the history. An app the market lacks can be set ignored:
 * the mark is kept with the cached market answers, and lookups that are not forced report the app
 * not found without asking. Blocks, so it runs off the UI thread.
 */
public class PInfoSearcher {
	private static PInfoSearcher instance;
	private final Context context;

	private PInfoSearcher(Context context) {
		this.context = context.getApplicationContext();
	}

	public static synchronized PInfoSearcher getInstance(Context context) {
		if (instance == null) {
			instance = new PInfoSearcher(context);
		}
		return instance;
	}

	private MarketSession openSession() {
		MarketSession session = new MarketSession(false);
		session.setAuthSubToken(AuthTokenProvider.getToken(false, context));
		session.getContext().setDeviceAndSdkVersion(Build.DEVICE + ":" + Build.VERSION.SDK_INT);
		session.getContext().setAndroidId(PreferenceManager.getDefaultSharedPreferences(context).getString("pref_id", ""));
		// The setting holds a locale such as de_DE; the market takes its language.
		String language = AppSettings.getInstance(context).getChangelogLanguage();
		if (language != null) {
			session.getContext().setUserLanguage(language.split("_")[0]);
		}
		return session;
	}

	/**
	 * The apps whose title or package holds the words, each with its icon.
	 */
	public List<ObservedPInfo> search(String query) {
		MarketSession session = openSession();
		final List<Market.App> apps = new ArrayList<Market.App>();
		session.append(Market.AppsRequest.newBuilder().setQuery(query).build(),
				new MarketSession.Callback<Market.AppsResponse>() {
					@Override
					public void onResult(Market.ResponseContext pCtx, Market.AppsResponse pResponse) {
						apps.addAll(pResponse.getAppList());
					}
				});
		session.flush();

		final List<ObservedPInfo> results = new ArrayList<ObservedPInfo>();
		for (final Market.App app : apps) {
			session.append(Market.GetImageRequest.newBuilder().setAppId(app.getId())
					.setImageUsage(Market.GetImageRequest.AppImageUsage.ICON).setImageId("1").build(),
					new MarketSession.Callback<Market.GetImageResponse>() {
						@Override
						public void onResult(Market.ResponseContext pCtx, Market.GetImageResponse pResponse) {
							results.add(new ObservedPInfo(app.getPackageName(), app.getTitle(), app.getVersion(),
									app.getVersionCode(), pResponse.getImageData().toByteArray()));
						}
					});
		}
		session.flush();
		return results;
	}

	/**
	 * Looks each app up and records the version found with its changes. Tells per app whether the
	 * market has it. Only one lookup runs at a time, as the history is written from one thread.
	 */
	public synchronized Map<AbstractPInfo, Boolean> fetchChangelogs(List<AbstractPInfo> infos, boolean force) {
		final Map<AbstractPInfo, Boolean> results = new LinkedHashMap<AbstractPInfo, Boolean>();
		final ChangelogDatabase ignored = CacheFactory.getDatabase(context);
		MarketSession session = openSession();
		for (final AbstractPInfo info : infos) {
			if (!force && ignored.get(info.getPackageName()) != null) {
				results.put(info, Boolean.FALSE);
				continue;
			}
			session.append(Market.AppsRequest.newBuilder().setQuery("pname:" + info.getPackageName()).build(),
					new MarketSession.Callback<Market.AppsResponse>() {
						@Override
						public void onResult(Market.ResponseContext pCtx, Market.AppsResponse pResponse) {
							List<Market.App> apps = pResponse.getAppList();
							if (!apps.isEmpty()) {
								Market.App app = apps.get(0);
								HistoryManager.getInstance(context).recordVersion(info, app.getRecentChanges(),
										app.getVersion(), app.getVersionCode());
								if (ignored.get(info.getPackageName()) != null) {
									ignored.remove(info.getPackageName());
								}
							}
							results.put(info, !apps.isEmpty());
						}
					});
		}
		session.flush();
		return results;
	}

	/**
	 * Marks an app the market lacks. The check marks with permanent false; the mark goes with the
	 * cached market answers when the cache is cleared, or when a forced lookup finds the app.
	 */
	public void setIgnored(AbstractPInfo info, boolean permanent) {
		CacheFactory.getDatabase(context).put(info.getPackageName(), permanent);
	}
}
