/*
 * Stores a pair of doubles and converts lists of them to and from text: serialize writes each pair
 * as first, bar, second, bar, caret, serializeList concatenates these, and parseList splits on
 * carets and hands each piece to the string constructor, which splits on bars.
 */
package app.cycle;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;

public class DoublePair implements Serializable {
    private double first;
    private double second;

    public DoublePair(double f, double s) {
        this.first = f;
        this.second = s;
    }

    // Entries are separated by '^'
    public static List parseList(String text) {
        ArrayList list = new ArrayList();
        StringTokenizer tokenizer = new StringTokenizer(text, "^");

        while (tokenizer.hasMoreTokens()) {
            String token = tokenizer.nextToken();
            list.add(new DoublePair(token));
        }

        return list;
    }

    public static String serializeList(List doublePair) {
        StringBuffer buffer = new StringBuffer();
        Iterator iterator = doublePair.iterator();

        while (iterator.hasNext()) {
            DoublePair pair = (DoublePair) iterator.next();
            buffer.append(pair.serialize());
        }

        return buffer.toString();
    }

    public double getSecond() {
        return this.second;
    }

    public double getFirst() {
        return this.first;
    }

    /**
     * For first 1.5 and second 2.0 this yields 1.5|2.0|^, and the trailing bar leaves no empty
     * token on reading because StringTokenizer skips it.
     */
    public String serialize() {
        StringBuffer buffer = new StringBuffer();
        buffer.append(this.first);
        buffer.append('|');
        buffer.append(this.second);
        buffer.append('|');
        buffer.append('^');
        return buffer.toString();
    }

    /**
     * Only the first two bar-separated tokens are read: extra tokens are ignored, a missing one
     * leaves its field at 0.0, and non-numeric text throws NumberFormatException.
     */
    public DoublePair(String text) {
        StringTokenizer tokenizer = new StringTokenizer(text, "|");
        int index = 0;

        while (tokenizer.hasMoreTokens()) {
            String token = tokenizer.nextToken();

            if (index == 0) {
                this.first = Double.parseDouble(token);
            } else if (index == 1) {
                this.second = Double.parseDouble(token);
            }

            ++index;
        }

    }

}
