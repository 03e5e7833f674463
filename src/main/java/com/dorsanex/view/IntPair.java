/*
 * Serializable mutable pair of ints; both values start at zero until set, and each can be changed
 * on its own.
 */
package com.dorsanex.view;

import java.io.Serializable;

public class IntPair implements Serializable {

    private int first;
    private int second;

    public int getSecond() {
        return second;
    }

    public int getFirst() {
        return first;
    }

    public void setSecond(int second) {
        this.second = second;
    }

    public void setFirst(int first) {
        this.first = first;
    }
}
