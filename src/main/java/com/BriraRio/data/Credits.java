/*
 * Response carrying a single credits count as a read-only int.
 */
package com.BriraRio.data;

public class Credits extends Model {
    private int credits;

    public int getCredits() {
        return credits;
    }
}
