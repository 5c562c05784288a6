package com.calmevio.putianapp.photoalbumshow;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;
import android.text.TextUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * 从媒体库读出 JPEG/PNG 图片并按相册（bucket）分组。init 之后才能取相册。
 */
public class PhotoAlbumManager {
	private static PhotoAlbumManager instance;

	private ContentResolver contentResolver;
	private final LinkedHashMap<String, ImageBucket> buckets = new LinkedHashMap<String, ImageBucket>();
	private boolean scanned = false;

	private PhotoAlbumManager() {
	}

	public static synchronized PhotoAlbumManager getInstance() {
		if (instance == null) {
			instance = new PhotoAlbumManager();
		}
		return instance;
	}

	public void init(Context context) {
		contentResolver = context.getContentResolver();
	}

	/**
	 * 是否允许选图，写入 SelectedPhotos.enabled
	 */
	public void setEnabled(boolean enabled) {
		SelectedPhotos.enabled = enabled;
	}

	/**
	 * refresh 为 true 或还没扫描过时重新扫描媒体库
	 */
	public List<ImageBucket> getBuckets(boolean refresh) {
		if (refresh || !scanned) {
			scan();
		}
		return new ArrayList<ImageBucket>(buckets.values());
	}

	/**
	 * 某个相册的图片；id 为空或相册不存在时返回 null
	 */
	public List<ImageItem> getImageItems(String bucketId) {
		if (!scanned) {
			scan();
		}
		if (TextUtils.isEmpty(bucketId)) {
			return null;
		}
		ImageBucket bucket = buckets.get(bucketId);
		return bucket == null ? null : bucket.imageList;
	}

	private void scan() {
		buckets.clear();
		scanned = true;
		if (contentResolver == null) {
			return;
		}
		String[] projection = {MediaStore.Images.ImageColumns._ID,
				MediaStore.Images.ImageColumns.BUCKET_ID,
				MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME,
				MediaStore.Images.ImageColumns.DATA,
				MediaStore.Images.ImageColumns.DATE_MODIFIED};
		String selection = "mime_type=? or mime_type=?";
		String[] selectionArgs = {"image/jpeg", "image/png"};
		String order = MediaStore.Images.ImageColumns.DATE_MODIFIED + " ASC";
		Cursor cur = contentResolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection,
				selection, selectionArgs, order);
		if (cur == null) {
			return;
		}
		try {
			while (cur.moveToNext()) {
				String path = cur.getString(3);
				if (TextUtils.isEmpty(path) || !new File(path).exists()) {
					continue;
				}
				String bucketId = cur.getString(1);
				ImageBucket bucket = buckets.get(bucketId);
				if (bucket == null) {
					bucket = new ImageBucket();
					bucket.bucketId = bucketId;
					bucket.bucketName = cur.getString(2);
					bucket.imageList = new ArrayList<ImageItem>();
					buckets.put(bucketId, bucket);
				}
				ImageItem item = new ImageItem();
				item.imageId = cur.getString(0);
				item.imagePath = path;
				item.thumbnailPath = path;
				item.date = cur.getLong(4);
				item.isSelected = SelectedPhotos.paths != null && SelectedPhotos.paths.contains(path);
				bucket.imageList.add(item);
				bucket.count++;
				// 按时间升序读，最后一张即最新
				bucket.date = item.date;
				bucket.thumbnailPath = path;
			}
		} finally {
			cur.close();
		}
	}
}
