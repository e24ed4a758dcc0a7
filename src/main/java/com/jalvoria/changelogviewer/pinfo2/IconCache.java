package com.jalvoria.changelogviewer.pinfo2;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;

import com.jalvoria.changelogviewer.interfaces.BooleanCallback;
import com.jalvoria.changelogviewer.interfaces.ItemCallback;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Loads the icons of installed apps off the UI thread. Listeners get the PInfoKey of each loaded
 * icon on the UI thread; the pending callback hears true when loading starts and false when it
 * is done.
 */
public class IconCache {
	private static IconCache instance;

	private final Context context;
	private final ExecutorService executor = Executors.newSingleThreadExecutor();
	private final Handler uiHandler = new Handler(Looper.getMainLooper());
	private final Map<String, Drawable> icons = new ConcurrentHashMap<String, Drawable>();
	private final List<ItemCallback> listeners = new CopyOnWriteArrayList<ItemCallback>();
	private BooleanCallback pendingListener;
	private Handler pendingHandler;
	private int pending = 0;

	private IconCache(Context context) {
		this.context = context.getApplicationContext();
	}

	public static synchronized IconCache getInstance(Context context) {
		if (instance == null) {
			instance = new IconCache(context);
			instance.executor.execute(new CacheRefreshTask(instance, instance.context));
		}
		return instance;
	}

	public synchronized void registerListener(BooleanCallback listener, Handler handler) {
		pendingListener = listener;
		pendingHandler = handler;
	}

	public void addListener(ItemCallback listener) {
		listeners.add(listener);
	}

	public void removeListener(ItemCallback listener) {
		listeners.remove(listener);
	}

	/**
	 * Gives the key's LocalPInfo its icon: at once when it is cached, else after loading it.
	 */
	public void load(final PInfoKey key) {
		final LocalPInfo pinfo = (LocalPInfo) key.getPInfo();
		Drawable icon = icons.get(pinfo.getPackageName());
		if (icon != null) {
			pinfo.setIcon(icon);
			return;
		}
		setPending(true);
		executor.execute(new Runnable() {
			@Override
			public void run() {
				loadIcon(pinfo);
				uiHandler.post(new Runnable() {
					@Override
					public void run() {
						for (ItemCallback listener : listeners) {
							listener.accept(key);
						}
						setPending(false);
					}
				});
			}
		});
	}

	/**
	 * Drops the cached icons and loads those of the installed apps anew.
	 */
	public void refresh(final Context context) {
		icons.clear();
		executor.execute(new Runnable() {
			@Override
			public void run() {
				for (LocalPInfo pinfo : (List<LocalPInfo>) LocalPInfoCache.getInstalledPInfos(context)) {
					loadIcon(pinfo);
				}
			}
		});
	}

	private void loadIcon(LocalPInfo pinfo) {
		Drawable icon = icons.get(pinfo.getPackageName());
		if (icon == null) {
			icons.put(pinfo.getPackageName(), pinfo.getIcon(context));
		} else {
			pinfo.setIcon(icon);
		}
	}

	private synchronized void setPending(boolean started) {
		pending += started ? 1 : -1;
		if ((started && pending == 1) || (!started && pending == 0)) {
			final BooleanCallback listener = pendingListener;
			if (listener != null) {
				final boolean value = started;
				pendingHandler.post(new Runnable() {
					@Override
					public void run() {
						listener.onValue(value);
					}
				});
			}
		}
	}
}
