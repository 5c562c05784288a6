/*
 * Holds the image URL and title for one campaign list entry.
 */
package com.calmevio.putianapp.activity.pulltodemo;

public class ImageItem2 {
	public String url;
	public String title;

	public ImageItem2(String url, String title) {
		this.url = url;
		this.title = title;
	}
}
