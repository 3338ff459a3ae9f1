package app.core;

/** Art der Änderung gegenüber der vorherigen Fassung. */
public enum ChangeType {
    ADDED, UPDATED, SAME, OLDER
}
