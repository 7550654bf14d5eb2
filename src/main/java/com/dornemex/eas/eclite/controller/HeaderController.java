package com.dornemex.eas.eclite.controller;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.dornemex.eas.eclite.commons.ECContextParameter;
import com.dornemex.eas.eclite.ui.image.lib.ImageUitls;
import com.dornemex.eas.eclite.ui.utils.AndroidUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Loads the avatars ("headers") of persons and groups: from the bitmap already held, from the
 * header cache on disk, or downloaded from photoUrl and cached. A screen creates one controller,
 * asks it for missing avatars with onMore and is told through notifyLogoReady.
 */
public class HeaderController {

	/** Anything shown with an avatar. photoId names the cached picture, photoUrl is its source. */
	public static class Header implements Serializable {
		private static final long serialVersionUID = 1L;
		public String photoId;
		public String photoUrl;
		public transient Bitmap logoBitmap;
	}

	/** Avatar pictures stored as files named by photoId under the header directory. */
	public static class Cache {

		private static File fileOf(Header h) {
			if (h == null || h.photoId == null || h.photoId.length() == 0) {
				return null;
			}
			return new File(ECContextParameter.getHeaderPicPath(), h.photoId);
		}

		public static Bitmap getFromCache(Header h) {
			File f = fileOf(h);
			if (f == null || !f.exists()) {
				return null;
			}
			return BitmapFactory.decodeFile(f.getAbsolutePath());
		}

		public static void cache(Header h, byte[] data) {
			File f = fileOf(h);
			if (f == null || data == null) {
				return;
			}
			f.getParentFile().mkdirs();
			FileOutputStream out = null;
			try {
				out = new FileOutputStream(f);
				out.write(data);
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				try {
					if (out != null) out.close();
				} catch (Exception e) {
				}
			}
		}
	}

	/**
	 * Downloads h.photoUrl on the calling thread, caches it and sets h.logoBitmap. Returns false
	 * when there is nothing to download or the download fails.
	 */
	public static boolean doDownload(Header h) {
		if (h == null || h.photoUrl == null || h.photoUrl.length() == 0) {
			return false;
		}
		Bitmap b = ImageUitls.getNetBitmap(h.photoUrl);
		if (b == null) {
			return false;
		}
		h.logoBitmap = b;
		Cache.cache(h, AndroidUtils.Image.bitmap2bytes(b));
		return true;
	}

	private ExecutorService executor = Executors.newSingleThreadExecutor();
	private final Set<Header> pending = new HashSet<Header>();
	private Handler handler;
	private ListView listView;

	/** Binds the list whose rows show the avatars; a null handler posts to the main thread. */
	public void setup(ListView listView, Handler handler) {
		this.listView = listView;
		this.handler = handler != null ? handler : new Handler(Looper.getMainLooper());
	}

	/** Makes sure h gets its avatar: from the disk cache at once, otherwise by a download. */
	public void onMore(final Header h) {
		if (h == null || h.logoBitmap != null || executor == null) {
			return;
		}
		synchronized (pending) {
			if (!pending.add(h)) {
				return;
			}
		}
		executor.execute(new Runnable() {
			@Override
			public void run() {
				Bitmap b = Cache.getFromCache(h);
				boolean ready;
				if (b != null) {
					h.logoBitmap = b;
					ready = true;
				} else {
					ready = doDownload(h);
				}
				synchronized (pending) {
					pending.remove(h);
				}
				if (ready) {
					notifyLogoReady(h);
				}
			}
		});
	}

	/** Called on a worker thread when the avatar of b is ready; by default redraws the list. */
	protected void notifyLogoReady(Header b) {
		if (listView != null && handler != null) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					if (listView != null) {
						listView.invalidateViews();
					}
				}
			});
		}
	}

	public void onDestroy() {
		if (executor != null) {
			executor.shutdownNow();
			executor = null;
		}
		listView = null;
	}

	/**
	 * List adapter over items of one row layout; subclasses fill a row in render.
	 */
	public abstract static class HeaderAdapter<T> extends BaseAdapter {
		protected Context context;
		protected List<T> dataList = new ArrayList<T>();
		private int layoutId;

		public HeaderAdapter(Context context, int layoutId) {
			this.context = context;
			this.layoutId = layoutId;
		}

		public void reload(List<? extends T> list) {
			dataList.clear();
			if (list != null) {
				dataList.addAll(list);
			}
			notifyDataSetChanged();
		}

		public void removeAll() {
			dataList.clear();
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return dataList.size();
		}

		@Override
		public Object getItem(int position) {
			return dataList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(layoutId, parent, false);
			}
			render(dataList.get(position), convertView, position);
			return convertView;
		}

		protected abstract void render(T item, View view, int position);
	}
}
