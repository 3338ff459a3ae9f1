/*
 * Fixed, ordered list of twelve topic slugs, created once when the class loads.
 */
package app.core;

import java.util.List;
import kotlin.collections.CollectionsKt;

public abstract class SurvivalTopics {
    public static final List topics = CollectionsKt.listOf(new String[]{"erste-schritte", "wasser", "nahrung", "erste-hilfe", "waerme-kochen", "funk", "hygiene", "vorrat", "kinder-tiere", "reparatur", "schutz", "jagd-fischen"});
}
