/*
 * Builds photo albums from the device media store: JPEG and PNG images are read oldest-modified
 * first, those whose file still exists are grouped by bucket id, and one extra bucket collects the
 * most recent images across all albums. setContext must be called first, since scanning uses its
 * ContentResolver, and getBuckets must run before getImagesInBucket, because it fills the map that
 * lookup reads. Each image object sits in both its own bucket and the extra bucket, so a flag set
 * on one shows in both.
 */
package com.calmevio.putianapp.activity.photoalbumshow2;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.calmevio.putianapp.model.PhotoAlbumShowBucketBO;
import com.calmevio.putianapp.model.PhotoAlbumShowItemBO;
import com.calmevio.putianapp.photoalbumshow.SelectedPhotos;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PhotoAlbumLoader {
	private ContentResolver contentResolver;
	/**
	 * Keyed by media-store bucket id, plus upToDateBucketId for the extra bucket; cleared at the
	 * start of each scan.
	 */
	private HashMap<String, PhotoAlbumShowBucketBO> buckets = new HashMap<String, PhotoAlbumShowBucketBO>();

	private PhotoAlbumShowBucketBO latestBucket;
	public static String upToDateBucketId = "UP_TO_DATE_BUCKET_ID";

	private int maxLatestCount = 20;

	public void setContext(Context context) {
		contentResolver = context.getContentResolver();
	}

	public List<PhotoAlbumShowBucketBO> getBuckets() {
		scanMediaStore();
		List<PhotoAlbumShowBucketBO> bucketList = new ArrayList<PhotoAlbumShowBucketBO>();
		// The list follows HashMap iteration order, so buckets come back in no defined order.
		for (Map.Entry<String, PhotoAlbumShowBucketBO> item : this.buckets
				.entrySet()) {
			bucketList.add(item.getValue());
		}
		return bucketList;
	}

	private void scanMediaStore() {
		// Buckets are rebuilt from scratch, and latestBucket is reset so a second scan starts
		// with an empty newest-images list.
		buckets.clear();
		latestBucket = null;
		String projection[] = { MediaStore.Images.ImageColumns.BUCKET_ID,
				MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME,
				MediaStore.Images.ImageColumns.DATA,
				MediaStore.Images.ImageColumns.DATE_MODIFIED };
		String selection = "mime_type=? or mime_type=?";
		String[] selectionArgs = { "image/jpeg", "image/png" };
		String order = MediaStore.Images.ImageColumns.DATE_MODIFIED + " ASC";
		Cursor cur = contentResolver.query(
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection,
				selection, selectionArgs, order);
		if (cur != null && cur.moveToFirst()) {
			int bucketIdColumn = cur
					.getColumnIndexOrThrow(MediaStore.Images.ImageColumns.BUCKET_ID);
			int bucketNameColumn = cur
					.getColumnIndexOrThrow(MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME);
			int fileColumn = cur
					.getColumnIndexOrThrow(MediaStore.Images.ImageColumns.DATA);
			int dateModifiedColumn = cur
					.getColumnIndexOrThrow(MediaStore.Images.ImageColumns.DATE_MODIFIED);
			do {
				String bucketPath = cur.getString(fileColumn);
				// A continue inside do-while jumps to the moveToNext condition, so a missing file
				// is skipped without ending the loop.
				if (!fileExists(bucketPath)) {
					// 有些文件虽然在媒体库中，但是其实已经被删除了
					continue;
				}
				String bucketId = cur.getString(bucketIdColumn);
				String bucketName = cur.getString(bucketNameColumn);
				long dateModified = cur.getLong(dateModifiedColumn);

				PhotoAlbumShowBucketBO bucket = buckets.get(bucketId);
				if (bucket == null) {
					bucket = new PhotoAlbumShowBucketBO();
					buckets.put(bucketId, bucket);

					bucket.bucketId = bucketId;
					bucket.bucketName = bucketName;
					bucket.imageList = new ArrayList<PhotoAlbumShowItemBO>();
					// Only a bucket named exactly Camera gets priority 1; others are left as
					// created.
					if (null != bucketName && bucketName.equals("Camera")) {
						bucket.priority = 1;
					}
				}

				bucket.count++;
				// Rows arrive in ascending modification time, so after the loop bucketPath and
				// date hold the bucket's newest image, which the adapter shows as its thumbnail.
				bucket.bucketPath = bucketPath;
				bucket.date = dateModified;

				PhotoAlbumShowItemBO image = new PhotoAlbumShowItemBO();
				image.imagePath = bucketPath;
				image.date = dateModified;
				// An image is marked selected when its path matches one in SelectedPhotos.paths,
				// so earlier choices stay checked after a rescan.
				for (String path : SelectedPhotos.paths) {
					if (path.equals(bucketPath)) {
						image.isSelected = true;
						break;
					}
				}
				bucket.imageList.add(image);

				// The extra bucket is created on the first existing image, so with no images it
				// stays null and is never put in the map; it starts selected with priority 2.
				if (latestBucket == null) {
					latestBucket = new PhotoAlbumShowBucketBO();
					latestBucket.bucketId = upToDateBucketId;
					latestBucket.bucketName = "最新照片";
					latestBucket.imageList = new ArrayList<PhotoAlbumShowItemBO>();
					latestBucket.priority = 2;
					latestBucket.isSelected = true;
				}

				latestBucket.bucketPath = bucketPath;

				latestBucket.date = dateModified;
				latestBucket.imageList.add(image);
			} while (cur.moveToNext());
		}
		if (cur != null) {
			cur.close();
		}

		// 将最新照片作为一个单独的bucket
		finishLatestBucket();

	}

	/**
	 * Sorts the extra bucket's images with ItemDateComparator and keeps only the first
	 * maxLatestCount: with 35 images the list becomes subList(0, 20) and count 20, with 7 it keeps
	 * all 7 and count 7. Either way the result is a subList view backed by the sorted list.
	 */
	private void finishLatestBucket() {
		try {
			if (latestBucket != null && latestBucket.imageList != null
					&& latestBucket.imageList.size() > 0) {
				try {
					// 排序
					ItemDateComparator dateComparator = new ItemDateComparator();
					Collections.sort(latestBucket.imageList, dateComparator);
				} catch (Exception e) {
					e.printStackTrace();
				} catch (Error error) {
					error.printStackTrace();
				}

				if (latestBucket.imageList.size() > maxLatestCount) {
					latestBucket.imageList = latestBucket.imageList.subList(0,
							maxLatestCount);
					latestBucket.count = maxLatestCount;
				} else {
					latestBucket.imageList = latestBucket.imageList.subList(0,
							latestBucket.imageList.size());
					latestBucket.count = latestBucket.imageList.size();
				}

				buckets.put(upToDateBucketId, latestBucket);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Returns the bucket's own list, not a copy, or null for an empty id or an id absent from the
	 * last scan.
	 */
	public List<PhotoAlbumShowItemBO> getImagesInBucket(String bucketId) {
		if (TextUtils.isEmpty(bucketId)) {
			return null;
		} else {
			PhotoAlbumShowBucketBO bucket = this.buckets.get(bucketId);
			return bucket == null ? null : bucket.imageList;
		}
	}

	/**
	 * new File(null) throws NullPointerException, which the catch turns into false, so rows
	 * without a path are skipped.
	 */
	public boolean fileExists(String path) {
		boolean result = false;
		try {
			File file = new File(path);
			result = file.exists();
		} catch (Exception ex) {
		}
		return result;
	}

}
