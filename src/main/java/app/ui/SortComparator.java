/*
 * Comparator whose kind selects what it orders: kind 0 orders pairs by their first string, 1
 * orders articles by order, and 2 orders family plans by name. Kind 3 orders hits by score
 * descending, 4 orders tile databases by maxZoom descending, and any other kind orders files by
 * name. Each case casts both arguments, so a comparator must only be given its kind's type.
 */
package app.ui;

import java.io.File;
import java.util.Comparator;
import java.util.Locale;

import app.core.Article;
import app.core.FamilyPlan;
import kotlin.Pair;
import kotlin.comparisons.ComparisonsKt;

public final class SortComparator implements Comparator {
    public final int kind;

    public SortComparator(int kind) {
        this.kind = kind;
    }

    @Override
    public final int compare(Object a, Object b) {
        int result;
        switch (this.kind) {
            case 0: {
                final String label = (String) ((Pair) a).getFirst();
                // Lowercasing with Locale.ROOT gives the same order under every device locale and
                // makes the comparison ignore case.
                Locale locale = Locale.ROOT;
                String lowerFirst = label.toLowerCase(locale);
                String lowerSecond = ((String) ((Pair) b).getFirst()).toLowerCase(locale);

                result = ComparisonsKt.compareValues(lowerFirst, lowerSecond);
                break;
            }
            case 1: {
                // Ascending order; compareValues places a null before any value.
                result = ComparisonsKt.compareValues(((Article) a).order, ((Article) b).order);
                break;
            }
            case 2: {
                final String name = ((FamilyPlan) a).name;
                Locale locale = Locale.ROOT;
                String lowerFirst = name.toLowerCase(locale);
                String lowerSecond = ((FamilyPlan) b).name.toLowerCase(locale);

                result = ComparisonsKt.compareValues(lowerFirst, lowerSecond);
                break;
            }
            case 3: {
                // Highest score first.
                result = ComparisonsKt.compareValues(((Hit) b).score, ((Hit) a).score);
                break;
            }
            // MapView sorts its extra layers with this kind so that its tile layer search tries
            // the deepest layers first.
            case 4: {
                // Highest maximum zoom first.
                result = ComparisonsKt.compareValues(((ArticleDatabase) b).info.maxZoom, ((ArticleDatabase) a).info.maxZoom);
                break;
            }
            default: {
                // File names compare case-sensitively, unlike kinds 0 and 2.
                final String firstName = ((File) a).getName();
                String secondName = ((File) b).getName();
                result = ComparisonsKt.compareValues(firstName, secondName);
            }
        }

        return result;
    }
}
