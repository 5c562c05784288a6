/*
 * One die in the bobing animation. It pairs the face images and the current value with its grid
 * box. It also carries the motion state that DiceRoller advances each frame: a direction of +1 or
 * -1 and a shrinking step size on each axis, plus the rolling flag.
 */
package com.calmevio.putianapp.bobing;

import android.graphics.Bitmap;

public class DiceItem {
	/**
	 * Static count shared by every die. Dices resets it to 0 before building a set, so the Nth
	 * construction gets slot N in DiceBounds.
	 */
	public static int createdCount = 0;
	private DiceImages faces = new DiceImages();
	private DiceBounds position;
	private boolean rolling;
	/**
	 * Width and height of the play area, not a start point; DiceRoller uses them for the right and
	 * bottom limits.
	 */
	private int homeX, homeY;
	private int velocityX, velocityY;
	private int stepCountX, stepCountY;

	DiceItem(int w, int h, int mX, int mY, Bitmap bitmap) {
		homeX = w;
		homeY = h;
		rolling = false;
		// Incremented before the bounds are built, so the first die gets slot 1.
		createdCount++;
		position = new DiceBounds(w, h, mX, mY, bitmap, createdCount);
	}

	public boolean isRolling() {
		return rolling;
	}

	public void setRolling(boolean r) {
		rolling = r;
	}

	public boolean isApartFrom(DiceItem d2) {
		return position.isApartFrom(d2.position);
	}

	public int getX() {
		return position.getX();
	}

	public void setX(int value) {
		position.setX(value);
	}

	public int getY() {
		return position.getY();
	}

	public void setY(int value) {
		position.setY(value);
	}

	public DiceImages getFaces() {
		return faces;
	}

	public void setFaces(DiceImages faces) {
		this.faces = faces;
	}

	public DiceBounds getPosition() {
		return position;
	}

	public void setPosition(DiceBounds position) {
		this.position = position;
	}

	public int getHomeX() {
		return homeX;
	}

	public void setHomeX(int homeX) {
		this.homeX = homeX;
	}

	public int getHomeY() {
		return homeY;
	}

	public void setHomeY(int homeY) {
		this.homeY = homeY;
	}

	public int getWidth() {
		return position.getWidth();
	}

	public void setWidth(int width) {
		position.setWidth(width);
	}

	public int getHeight() {
		return position.getHeight();
	}

	public void setHeight(int height) {
		position.setHeight(height);
	}

	public int getStepCountX() {
		return stepCountX;
	}

	public void setStepCountX(int stepCountX) {
		this.stepCountX = stepCountX;
	}

	public int getStepCountY() {
		return stepCountY;
	}

	public void setStepCountY(int stepCountY) {
		this.stepCountY = stepCountY;
	}

	public int getVelocityX() {
		return velocityX;
	}

	public void setVelocityX(int velocityX) {
		this.velocityX = velocityX;
	}

	public int getVelocityY() {
		return velocityY;
	}

	public void setVelocityY(int velocityY) {
		this.velocityY = velocityY;
	}
}
