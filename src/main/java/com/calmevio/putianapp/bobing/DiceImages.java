package com.calmevio.putianapp.bobing;

import com.calmevio.putianapp.R;

/**
 * The face a die shows (0..5 for one to six pips) and the pictures the dice are drawn with:
 * resultImages holds one picture a face, rollingImages the frames of a die while it rolls.
 */
public class DiceImages {

	public static int[] resultImages = { R.drawable.p2d_dice_face_1, R.drawable.p2d_dice_face_2,
			R.drawable.p2d_dice_face_3, R.drawable.p2d_dice_face_4, R.drawable.p2d_dice_face_5,
			R.drawable.p2d_dice_face_6 };

	public static int[] rollingImages = { R.drawable.p2d_dice_roll_1, R.drawable.p2d_dice_roll_2,
			R.drawable.p2d_dice_roll_3, R.drawable.p2d_dice_roll_4, R.drawable.p2d_dice_roll_5,
			R.drawable.p2d_dice_roll_6, R.drawable.p2d_dice_roll_7, R.drawable.p2d_dice_roll_8,
			R.drawable.p2d_dice_roll_9 };

	private int value = 0;

	public int getValue() {
		return value;
	}

	public void setValue(int value) {
		this.value = value;
	}
}
