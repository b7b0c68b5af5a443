package com.book.customerview.softlistview;

/**
 * A city in the city list, with the letter it is filed under ("A".."Z", or "#").
 */
public class CityModel {
    private String name;
    private String sortLetters;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getSortLetters() {
        return sortLetters;
    }

    public void setSortLetters(String sortLetters) {
        this.sortLetters = sortLetters;
    }
}
