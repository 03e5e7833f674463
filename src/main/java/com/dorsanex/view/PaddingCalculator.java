package com.dorsanex.view;

/**
 * An interface for objects that calculates padding values based on the
 * dimension of the object.
 */
public interface PaddingCalculator {
    // padding in pixels
    int calculatePadding(int width, int height);
}
