package app.core;

import java.util.List;

public abstract class SurvivalTopics {
    public static final List topics = k.h_2.W(new String[]{"erste-schritte", "wasser", "nahrung", "erste-hilfe", "waerme-kochen", "funk", "hygiene", "vorrat", "kinder-tiere", "reparatur", "schutz", "jagd-fischen"});
}
