// Stand-in for PictureSelector's LocalMediaLoader (not served): queries MediaStore on a background thread
// for pictures (type 1), videos (type 2, kept when min <= duration <= max ms) or both (type 0; GIFs only
// when isGif), newest first, and reports on the main thread a first folder with all of them followed by one
// folder per directory.
package com.luck.picture.lib.model;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;

import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.entity.LocalMediaFolder;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class LocalMediaLoader {
	public interface LocalMediaLoadListener {
		void loadComplete(List<LocalMediaFolder> folders);
	}

	private static final int TYPE_IMAGE = 1;
	private static final int TYPE_VIDEO = 2;

	private final Context context;
	private final int type;
	private final boolean isGif;
	private final long videoMaxMs;
	private final long videoMinMs;

	public LocalMediaLoader(Context context, int type, boolean isGif, long videoMaxMs, long videoMinMs) {
		this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
		this.type = type;
		this.isGif = isGif;
		this.videoMaxMs = videoMaxMs;
		this.videoMinMs = videoMinMs;
	}

	public void loadAllMedia(final LocalMediaLoadListener listener) {
		final Handler main = new Handler(Looper.getMainLooper());
		new Thread(new Runnable() {
			@Override
			public void run() {
				final List<LocalMediaFolder> folders = load();
				main.post(new Runnable() {
					@Override
					public void run() {
						listener.loadComplete(folders);
					}
				});
			}
		}, "LocalMediaLoader").start();
	}

	private List<LocalMediaFolder> load() {
		List<Item> items = new ArrayList<>();
		if (type != TYPE_VIDEO) {
			query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, false, items);
		}
		if (type != TYPE_IMAGE) {
			query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, true, items);
		}
		java.util.Collections.sort(items, new java.util.Comparator<Item>() {
			@Override
			public int compare(Item a, Item b) {
				return Long.compare(b.added, a.added);
			}
		});
		List<LocalMediaFolder> folders = new ArrayList<>();
		if (items.isEmpty()) {
			return folders;
		}
		LocalMediaFolder all = new LocalMediaFolder(type == TYPE_VIDEO ? "All videos" : "All");
		folders.add(all);
		Map<String, LocalMediaFolder> byDir = new LinkedHashMap<>();
		for (Item item : items) {
			all.getImages().add(item.media);
			File parent = new File(item.media.getPath()).getParentFile();
			String dir = parent == null ? "" : parent.getName();
			LocalMediaFolder folder = byDir.get(dir);
			if (folder == null) {
				folder = new LocalMediaFolder(dir);
				byDir.put(dir, folder);
			}
			folder.getImages().add(item.media);
		}
		folders.addAll(byDir.values());
		return folders;
	}

	private void query(Uri uri, boolean video, List<Item> out) {
		String[] columns = video
				? new String[] { MediaStore.MediaColumns.DATA, MediaStore.MediaColumns.DATE_ADDED, MediaStore.Video.VideoColumns.DURATION }
				: new String[] { MediaStore.MediaColumns.DATA, MediaStore.MediaColumns.DATE_ADDED, MediaStore.MediaColumns.MIME_TYPE };
		Cursor cursor = null;
		try {
			cursor = context.getContentResolver().query(uri, columns, null, null, null);
			while (cursor != null && cursor.moveToNext()) {
				String path = cursor.getString(0);
				if (path == null || !new File(path).exists()) {
					continue;
				}
				long duration = 0;
				if (video) {
					duration = cursor.getLong(2);
					if (duration < videoMinMs || (videoMaxMs > 0 && duration > videoMaxMs)) {
						continue;
					}
				} else if (!isGif && "image/gif".equals(cursor.getString(2))) {
					continue;
				}
				out.add(new Item(new LocalMedia(path, duration), cursor.getLong(1)));
			}
		} catch (RuntimeException e) {
			// no permission to read storage, or no media provider: nothing found
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}

	private static class Item {
		final LocalMedia media;
		final long added;

		Item(LocalMedia media, long added) {
			this.media = media;
			this.added = added;
		}
	}
}
