package com.calmevio.putianapp.photoalbumshow;

import java.io.Serializable;

public class ImageItem implements Serializable {
	public String imageId;
	public String thumbnailPath;
	public String imagePath;
	/**
	 * Starts unselected and is set to true when the item is picked.
	 */
	public boolean isSelected = false;
    public long date;
}
