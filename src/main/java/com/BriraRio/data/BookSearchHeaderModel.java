/*
 * Serializable holder for a single hidden flag, false until setHide is called.
 */
package com.BriraRio.data;

import java.io.Serializable;

public class BookSearchHeaderModel implements Serializable {
    private boolean isHide;

    public boolean isHide() {
        return isHide;
    }

    public void setHide(boolean hide) {
        isHide = hide;
    }
}
