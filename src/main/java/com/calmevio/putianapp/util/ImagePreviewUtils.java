package com.calmevio.putianapp.util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Sample videos (cover pictures and video files, five of each, served by the app's server under
 * /Sample) shown at the top of the video list.
 */
public class ImagePreviewUtils {

	private static final int COUNT = 5;

	public static List<String> getImageUrls(boolean shuffled) {
		return sampleUrls("cover", ".jpg", shuffled);
	}

	public static List<String> getVideoUrls(boolean shuffled) {
		return sampleUrls("video", ".mp4", shuffled);
	}

	/**
	 * Builds baseUrl + "/Sample/cover1.jpg" up to "cover5.jpg" (or video1.mp4 to video5.mp4). Each
	 * call builds a new list, so shuffling never reorders another caller's list.
	 */
	private static List<String> sampleUrls(String name, String extension, boolean shuffled) {
		List<String> urls = new ArrayList<String>();
		for (int i = 1; i <= COUNT; i++) {
			urls.add(ApiClient.baseUrl + "/Sample/" + name + i + extension);
		}
		if (shuffled) {
			Collections.shuffle(urls);
		}
		return urls;
	}
}
