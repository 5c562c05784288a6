/*
 * Wraps a single image string behind a getter and setter.
 */
package com.calmevio.putianapp.model;

public class ImageURLBO { 
	String image;

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}
}
