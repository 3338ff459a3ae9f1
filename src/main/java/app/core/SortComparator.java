/*
 * Compares map entries by their String key for kind 0, which orders the link answers, and compares
 * Item objects by name length for any other kind.
 */
package app.core;

import java.util.Comparator;
import java.util.Map;
import kotlin.comparisons.ComparisonsKt;

public final class SortComparator implements Comparator {
    public final int kind;
    public SortComparator(int kind){
        this.kind = kind;
    }
    @Override
    public final int compare(Object p0, Object p1){
        switch(kind){
            case 0: return ComparisonsKt.compareValues((String) ((Map.Entry) p0).getKey(), (String) ((Map.Entry) p1).getKey());
            default: return ComparisonsKt.compareValues(((Item) p0).name.length(), ((Item) p1).name.length());
        }
    }
}
