package app.core;

/**
 * Offset-Tabelle mit 4-Byte-Eintragsnummern. [data] haelt die Tabelle im
 * Speicher; ist es null, wird ab [offset] direkt aus der Datei gelesen.
 */
public final class OffsetTable {
    public final long offset;
    public final int length;
    public final byte[] data;

    public OffsetTable(long offset, byte[] data, int length) {
        this.offset = offset;
        this.length = length;
        this.data = data;
    }
}
