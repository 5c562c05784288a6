/*
 * Signals to a caller that some work has finished, carrying no result.
 */
package com.caltezo.util;

public interface Callback {
    void onComplete();
}
