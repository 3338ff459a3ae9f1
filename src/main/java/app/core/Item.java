/*
 * Immutable record of an item: id, single-character symbol, slug, display name, minimum and
 * maximum quantity, and priority.
 */
package app.core;

public final class Item {
    public final int id;
    public final char symbol;
    public final String slug;
    public final String name;
    public final int minQuantity;
    public final int maxQuantity;
    public final int priority;

    public Item(int id, char symbol, String slug, String name, int minQuantity, int maxQuantity, int priority) {
        this.id = id;
        this.symbol = symbol;
        this.slug = slug;
        this.name = name;
        this.minQuantity = minQuantity;
        this.maxQuantity = maxQuantity;
        this.priority = priority;
    }

    /**
     * Joins symbol and slug with a slash, e.g. symbol 'W' and slug "wasser" give "W/wasser".
     */
    public final String getKey() {
        return this.symbol + "/" + this.slug;
    }
}
