/*
 * A Books response that also carries series info, exposed read-only.
 */
package com.BriraRio.data;

public class BookSeries extends Books {
    private SeriesInfo series;

    public SeriesInfo getSeries() {
        return series;
    }
}
