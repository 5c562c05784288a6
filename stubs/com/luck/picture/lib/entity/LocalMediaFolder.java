// Stand-in for PictureSelector's LocalMediaFolder (not served): a named group of media files.
package com.luck.picture.lib.entity;

import java.util.ArrayList;
import java.util.List;

public class LocalMediaFolder {
	private final String name;
	private final List<LocalMedia> images = new ArrayList<>();
	private boolean checked;

	public LocalMediaFolder(String name) {
		this.name = name;
	}

	public List<LocalMedia> getImages() {
		return images;
	}

	public void setChecked(boolean checked) {
		this.checked = checked;
	}
}
