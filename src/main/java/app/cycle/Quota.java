/*
 * Stores a used/total count pair and its text form, "used|total|^". The string constructor reads
 * that form back, and parseList and serializeList handle a run of entries joined one after
 * another. For example, two quotas serialize to "1|2|^3|4|^", and parseList turns that string back
 * into two equal quotas.
 */
package app.cycle;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;

public class Quota implements Serializable {
    private int used;
    private int total;

    public Quota() {
    }

    /**
     * Only the first two non-empty "|" tokens count, and later ones are ignored. A missing token
     * leaves its field at 0, and a non-numeric token throws NumberFormatException. StringTokenizer
     * skips empty tokens, so "|5" sets used to 5, not total.
     */
    public Quota(String data) {
        StringTokenizer st = new StringTokenizer(data, "|");
        int count = 0;
        while (st.hasMoreTokens()) {
            String token = st.nextToken();
            if (count == 0) {
                used = Integer.parseInt(token);
            } else if (count == 1) {
                total = Integer.parseInt(token);
            }
            count++;
        }
    }

    public static List parseList(String data) {
        List result = new ArrayList();
        // Each "^"-separated piece becomes one Quota. Empty pieces are skipped, so the trailing
        // "^" that serialize appends adds no extra entry.
        StringTokenizer st = new StringTokenizer(data, "^");
        while (st.hasMoreTokens()) {
            String token = st.nextToken();
            result.add(new Quota(token));
        }
        return result;
    }

    public static String serializeList(List list) {
        StringBuffer sb = new StringBuffer();
        Quota quota;
        Iterator i = list.iterator();
        while (i.hasNext()) {
            quota = (Quota) i.next();
            sb.append(quota.serialize());
        }
        return sb.toString();
    }

    public int getRemaining() {
        int value = 0;
        // Returns 0 unless both counts are positive, and clamps over-use to 0. For example, used 3
        // and total 10 give 7, used 12 and total 10 give 0, and used 0 and total 10 give 0.
        if (used > 0 && total > 0) {
            value = total - used;
            if (value < 0) {
                value = 0;
            }
        }
        return value;
    }

    public int getTotal() {
        return total;
    }

    public int getUsed() {
        return used;
    }

    public String serialize() {
        return new StringBuffer().append(used).append("|").append(total).append("|^").toString();
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public void setUsed(int used) {
        this.used = used;
    }
}
