/*
 * Stand-in for the Market API's protocol messages (its server can't be had): the requests and
 * responses that MarketSession answers from the local catalog, nested in Market as the API has
 * them.
 */
package com.gc.android.market.api.model;

import com.google.protobuf.ByteString;

import java.util.List;

public final class Market {
	/**
	 * The app entry: one app of the local catalog that MarketSession reads.
	 */
	public static class App {
		private final String packageName;
		private final String title;
		private final int versionCode;
		private final String version;
		private final String recentChanges;
		private final String iconFile;

		public App(String packageName, String title, int versionCode, String version,
				String recentChanges, String iconFile) {
			this.packageName = packageName;
			this.title = title;
			this.versionCode = versionCode;
			this.version = version;
			this.recentChanges = recentChanges;
			this.iconFile = iconFile;
		}

		/** "v2:<package>:1:<version code>", as image requests name the app. */
		public String getId() {
			return "v2:" + packageName + ":1:" + versionCode;
		}

		public String getPackageName() {
			return packageName;
		}

		public String getTitle() {
			return title;
		}

		public int getVersionCode() {
			return versionCode;
		}

		public String getVersion() {
			return version;
		}

		public String getRecentChanges() {
			return recentChanges;
		}

		/** The catalog's icon file, relative to the catalog's folder. */
		public String getIconFile() {
			return iconFile;
		}
	}

	/**
	 * The app search request. Its builder is the request itself. The query is words to search for, or
	 * "pname:<package>" to look one package up.
	 */
	public static class AppsRequest {
		private String query = "";

		public static AppsRequest newBuilder() {
			return new AppsRequest();
		}

		public AppsRequest setQuery(String query) {
			this.query = query;
			return this;
		}

		public AppsRequest build() {
			return this;
		}

		public String getQuery() {
			return query;
		}
	}

	/**
	 * The app search response: the catalog's apps that matched the request.
	 */
	public static class AppsResponse {
		private final List<App> apps;

		public AppsResponse(List<App> apps) {
			this.apps = apps;
		}

		public List<App> getAppList() {
			return apps;
		}
	}

	/**
	 * The image request. Its builder is the request itself. The catalog holds one icon per app, so
	 * usage and image id choose nothing.
	 */
	public static class GetImageRequest {
		private String appId;

		public static GetImageRequest newBuilder() {
			return new GetImageRequest();
		}

		/** "v2:<package>:1:<version code>" */
		public GetImageRequest setAppId(String appId) {
			this.appId = appId;
			return this;
		}

		public GetImageRequest setImageUsage(AppImageUsage usage) {
			return this;
		}

		public GetImageRequest setImageId(String imageId) {
			return this;
		}

		public GetImageRequest build() {
			return this;
		}

		public String getAppId() {
			return appId;
		}

		/**
		 * The kinds of app image: the local catalog holds icons only.
		 */
		public enum AppImageUsage {
			ICON
		}
	}

	/**
	 * The image response: the bytes of the icon file the catalog names.
	 */
	public static class GetImageResponse {
		private final ByteString imageData;

		public GetImageResponse(ByteString imageData) {
			this.imageData = imageData;
		}

		public ByteString getImageData() {
			return imageData;
		}
	}

	/**
	 * The request context (device, Android id, user language), which a session sends with its
	 * requests. The local catalog answers every device alike, so the device values are not kept; the
	 * user language is, as the catalog's recent changes may come in it.
	 */
	public static class RequestContext {
		private String userLanguage;

		public RequestContext setDeviceAndSdkVersion(String deviceAndSdkVersion) {
			return this;
		}

		public RequestContext setAndroidId(String androidId) {
			return this;
		}

		public RequestContext setUserLanguage(String userLanguage) {
			this.userLanguage = userLanguage;
			return this;
		}

		public String getUserLanguage() {
			return userLanguage;
		}
	}

	/**
	 * The response context, handed to each callback with its response. The local catalog gives it
	 * nothing to hold.
	 */
	public static class ResponseContext {
	}
}
