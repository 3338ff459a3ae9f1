/*
 * Immutable value holding a hit's text, a double score and an int rank.
 */
package app.ui;

public final class SearchHit {
    public final String text;
    public final double score;
    public final int rank;

    public SearchHit(String string2, double d, int n) {
        this.text = string2;
        this.score = d;
        this.rank = n;
    }
}
