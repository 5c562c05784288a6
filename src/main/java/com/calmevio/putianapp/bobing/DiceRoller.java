/*
 * Steps the roll animation for Dices. Each frame it moves every rolling die by its step size in
 * its current direction. It bounces the die off the area edges or away from a die it overlaps, and
 * shrinks the step by one until the die stops. setResults arms each die with a random direction,
 * full step counts and its final face. Dices then sets the rolling flags and calls update once per
 * frame.
 */
package com.calmevio.putianapp.bobing;

import java.util.Random;

public class DiceRoller {
    DiceItem items[];
    private Random random = new Random();
    /**
     * 40 steps per axis, so a die covers 40+39+...+1 = 820 pixels of path on each axis before it
     * stops.
     */
    private static final int INITIAL_STEPS = 20 * 2;
    private int marginX;
    private int marginY;

    public DiceRoller(DiceItem[] listItems, int marginX, int marginY) {
        this.items = listItems;
        this.marginX = marginX;
        this.marginY = marginY;
        resetRandom();
    }

    public void resetRandom() {
        for (int i = 0; i < Dices.DICE_COUNT; i++) {

            items[i].setVelocityX(random.nextInt(2) == 0 ? 1 : -1);
            items[i].setVelocityY(random.nextInt(2) == 0 ? 1 : -1);

            items[i].setStepCountX(INITIAL_STEPS);
            items[i].setStepCountY(INITIAL_STEPS);

            items[i].getFaces().setValue(random.nextInt(6));
            items[i].setRolling(false);
        }
    }


    public void setResults(int[] results) {
        for (int i = 0; i < Dices.DICE_COUNT; i++) {

            items[i].setVelocityX(random.nextInt(2) == 0 ? 1 : -1);
            items[i].setVelocityY(random.nextInt(2) == 0 ? 1 : -1);

            items[i].setStepCountX(INITIAL_STEPS);
            items[i].setStepCountY(INITIAL_STEPS);

            // Results arrive as 1 to 6 and are stored 0-based, so a result of 3 becomes face 2;
            // the rolling flags are left for the caller to set.
            items[i].getFaces().setValue(results[i] - 1);
        }
    }

    public void update() {
        for (int i = 0; i < Dices.DICE_COUNT; i++) {
            if (!items[i].isRolling())
                continue;

            // Keep moving until we reach zero
            if (items[i].getStepCountX() <= 0 && items[i].getStepCountY() <= 0)
                items[i].setRolling(false);

            // The flag is cleared once both counts reach 0, but the moves below still run this
            // frame with a step of 0, so the die stays in place.
            moveX(i);
            // Outside the horizontal range the direction is forced back inward. Inside it, an
            // overlap pushes the die left if it is not to the right of the other die, and right
            // otherwise.
            if (!isInsideX(i)) {
                if (items[i].getX() <= marginX)
                    items[i].setVelocityX(1);
                else if (items[i].getX() >= items[i].getHomeX() + marginX - items[i].getWidth()) {
                    items[i].setVelocityX(-1);
                }
            } else {
                if (findOverlap(i) != -1) {
                    if (items[i].getX() <= items[findOverlap(i)].getX()) {
                        items[i].setVelocityX(-1);
                    } else {
                        items[i].setVelocityX(1);
                    }
                }
            }

            // Y moves only after the X bounce and overlap checks, so the overlap test here sees
            // the die's new X position.
            moveY(i);
            if (!isInsideY(i)) {
                if (items[i].getY() <= marginY)
                    items[i].setVelocityY(1);
                else if (items[i].getY() >= items[i].getHomeY() + marginY - items[i].getHeight()) {
                    items[i].setVelocityY(-1);
                }
            } else if (findOverlap(i) != -1) {
                if (items[i].getY() <= items[findOverlap(i)].getY()) {
                    items[i].setVelocityY(-1);
                } else {
                    items[i].setVelocityY(1);
                }
            }
        }
    }

    private void moveX(int i) {
        // 按当前步长移动，步长逐帧减 1 直到 0
        items[i].setX(items[i].getX() + items[i].getVelocityX() * items[i].getStepCountX());

        if (items[i].getStepCountX() < 1)
            items[i].setStepCountX(0);
        else {
            items[i].setStepCountX(items[i].getStepCountX() - 1);
        }
    }

    private void moveY(int i) {
        items[i].setY(items[i].getY() + items[i].getVelocityY() * items[i].getStepCountY());

        if (items[i].getStepCountY() < 1)
            items[i].setStepCountY(0);
        else {
            items[i].setStepCountY(items[i].getStepCountY() - 1);

        }
    }

    public boolean isInsideX(int i) {
        return items[i].getX() <= items[i].getHomeX() + marginX - items[i].getWidth() &&
                items[i].getX() >= marginX;
    }

    public boolean isInsideY(int i) {
        return items[i].getY() <= items[i].getHomeY() + marginY - items[i].getHeight() &&
                items[i].getY() >= marginY;
    }

    /**
     * Returns the first other die whose box is not apart from this one, or -1 if there is none;
     * the die itself is skipped by index.
     */
    public int findOverlap(int currentIndex) {
        int returnIndex = -1;

        for (int i = 0; i < Dices.DICE_COUNT; i++) {
            if (!items[currentIndex].isApartFrom(items[i]) && currentIndex != i) {
                returnIndex = i;
                break;
            }
        }

        return returnIndex;
    }

    private boolean isSettled(int i) {
        return isInsideX(i) && isInsideY(i) && findOverlap(i) == -1;
    }

    /**
     * True only when every die lies inside both ranges and overlaps no other die; the loop stops
     * at the first die that fails.
     */
    public boolean allSettled() {
        boolean result = true;
        for (int i = 0; i < Dices.DICE_COUNT; i++) {
            if (!(isInsideX(i) && isInsideY(i) && findOverlap(i) == -1)) {
                result = false;
                break;
            } else {
                result = true;
            }
        }
        return result;
    }
}
