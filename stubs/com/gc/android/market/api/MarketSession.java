/*
 * Stand-in for the Market API client's session (its server can't be had). It answers the queued
 * requests from a local catalog of apps: a tab-separated file named by the system property
 * "market.catalog", else stubs/market-catalog.tsv under the working folder. Each line holds
 * package, title, version code, version name, recent changes ("\n" for a line break), an icon
 * file (relative to the catalog's folder) and, optionally, a language (such as "de"): a row with a
 * language answers its package to sessions whose user language it is, in place of the plain row.
 * Lines starting with # are comments. A missing catalog holds no apps. The sign-in token and the
 * request context's device values are taken and not needed.
 */
package com.gc.android.market.api;

import com.gc.android.market.api.model.Market;
import com.google.protobuf.ByteString;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class MarketSession {
	public interface Callback<T> {
		void onResult(Market.ResponseContext context, T response);
	}

	private final Market.RequestContext context = new Market.RequestContext();
	private final List<Object[]> pending = new ArrayList<Object[]>();

	public MarketSession(boolean secure) {
	}

	public void setAuthSubToken(String token) {
	}

	public Market.RequestContext getContext() {
		return context;
	}

	public void append(Market.AppsRequest request, Callback<Market.AppsResponse> callback) {
		pending.add(new Object[] { request, callback });
	}

	public void append(Market.GetImageRequest request, Callback<Market.GetImageResponse> callback) {
		pending.add(new Object[] { request, callback });
	}

	/**
	 * Answers the appended requests in order, reading the catalog anew.
	 */
	@SuppressWarnings("unchecked")
	public void flush() {
		File file = new File(System.getProperty("market.catalog", "stubs/market-catalog.tsv"));
		List<Market.App> catalog = readCatalog(file, context.getUserLanguage());
		List<Object[]> requests = new ArrayList<Object[]>(pending);
		pending.clear();
		for (Object[] r : requests) {
			Object response;
			if (r[0] instanceof Market.AppsRequest) {
				response = new Market.AppsResponse(find(catalog, ((Market.AppsRequest) r[0]).getQuery()));
			} else {
				response = new Market.GetImageResponse(ByteString.copyFrom(icon(catalog,
						((Market.GetImageRequest) r[0]).getAppId(), file.getAbsoluteFile().getParentFile())));
			}
			((Callback<Object>) r[1]).onResult(new Market.ResponseContext(), response);
		}
	}

	/**
	 * One app per package: the row in the language, else the plain row.
	 */
	private static List<Market.App> readCatalog(File file, String language) {
		Map<String, Market.App> apps = new LinkedHashMap<String, Market.App>();
		if (!file.exists()) {
			return new ArrayList<Market.App>();
		}
		try {
			for (String line : Files.readAllLines(file.toPath(), StandardCharsets.UTF_8)) {
				if (line.trim().isEmpty() || line.startsWith("#")) {
					continue;
				}
				String[] f = line.split("\t", -1);
				boolean localized = f.length > 6 && !f[6].isEmpty();
				if (localized ? !f[6].equals(language) : apps.containsKey(f[0])) {
					continue;
				}
				apps.put(f[0], new Market.App(f[0], f[1], Integer.parseInt(f[2]), f[3], f[4].replace("\\n", "\n"), f[5]));
			}
		} catch (IOException e) {
			throw new RuntimeException("Could not read the catalog " + file, e);
		}
		return new ArrayList<Market.App>(apps.values());
	}

	/**
	 * "pname:<package>" looks one package up; other queries find the apps whose title or package
	 * holds every word, the app whose package is the query first. A blank query finds nothing.
	 */
	private static List<Market.App> find(List<Market.App> catalog, String query) {
		List<Market.App> found = new ArrayList<Market.App>();
		for (Market.App app : catalog) {
			if (query.startsWith("pname:")) {
				if (app.getPackageName().equals(query.substring(6))) {
					found.add(app);
				}
				continue;
			}
			boolean matches = !query.trim().isEmpty();
			for (String word : query.toLowerCase(Locale.US).trim().split("\\s+")) {
				matches &= app.getTitle().toLowerCase(Locale.US).contains(word)
						|| app.getPackageName().toLowerCase(Locale.US).contains(word);
			}
			if (matches) {
				found.add(app.getPackageName().equals(query) ? 0 : found.size(), app);
			}
		}
		return found;
	}

	/**
	 * The icon of the app an id "v2:<package>:1:<version code>" names; no bytes when the catalog
	 * lacks the app or its icon file.
	 */
	private static byte[] icon(List<Market.App> catalog, String appId, File folder) {
		String packageName = appId.split(":")[1];
		for (Market.App app : catalog) {
			File iconFile = new File(folder, app.getIconFile());
			if (app.getPackageName().equals(packageName) && iconFile.isFile()) {
				try {
					return Files.readAllBytes(iconFile.toPath());
				} catch (IOException e) {
					throw new RuntimeException("Could not read " + iconFile, e);
				}
			}
		}
		return new byte[0];
	}
}
