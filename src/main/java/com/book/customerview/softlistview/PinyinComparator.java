package com.book.customerview.softlistview;

import java.util.Comparator;

/**
 * Orders cities by their index letter, with "#" (names not starting with a letter) last.
 */
public class PinyinComparator implements Comparator<CityModel> {

    @Override
    public int compare(CityModel a, CityModel b) {
        if (a.getSortLetters().equals(b.getSortLetters())) {
            return 0;
        }
        if (a.getSortLetters().equals("#")) {
            return 1;
        }
        if (b.getSortLetters().equals("#")) {
            return -1;
        }
        return a.getSortLetters().compareTo(b.getSortLetters());
    }
}
