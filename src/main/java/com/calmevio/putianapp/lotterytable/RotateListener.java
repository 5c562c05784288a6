/*
 * Callback for wheel spins; LotteryView calls onRotateEnd once its angle reaches the target.
 */
package com.calmevio.putianapp.lotterytable;

public interface RotateListener {
    void onRotateEnd();

    void onRotating(boolean isStart);
}
