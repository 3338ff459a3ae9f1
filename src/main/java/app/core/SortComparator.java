package app.core;

import java.util.Comparator;
import java.util.Map;

public final class SortComparator implements Comparator {
    public final int $id;
    public SortComparator(int i){
        this.$id = i;
    }
    @Override
    public final int compare(Object p0, Object p1){
        switch($id){
            case 0: return C.a_2.f((String) ((Map.Entry) p0).getKey(), (String) ((Map.Entry) p1).getKey());
            default: return C.a_2.f(((Item) p0).name.length(), ((Item) p1).name.length());
        }
    }
}
