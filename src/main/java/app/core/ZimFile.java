/*
 * Reads a ZIM archive through positional channel reads. The constructor parses the fixed header
 * and MIME list, and readEntry decodes directory entries by number. findEntry binary-searches
 * those entries by namespace and URL, while readArticleContent follows redirects, decompresses the
 * entry's cluster and slices out its blob. The last decompressed cluster is cached in
 * cachedClusterIndex, clusterData and extended, which readArticleContent updates under the
 * instance lock; the title-order offset table loads lazily, and errors surface as unchecked
 * exceptions.
 */
package app.core;

import app.ui.ActivityFinisher;
import app.ui.ChannelPosition;
import app.ui.Placeholder;
import org.tukaani.xz.SingleXZInputStream;

import com.github.luben.zstd.Zstd;
import com.github.luben.zstd.ZstdInputStream;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.Pair;
import kotlin.collections.ArraysKt;
import kotlin.io.CloseableKt;
import kotlin.text.Charsets;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * Liest Eintraege und deren Inhalte direkt aus einer ZIM-Datei.
 * Cluster koennen unkomprimiert, Zstandard- oder LZMA-komprimiert sein.
 */
public final class ZimFile {

    /**
     * The first four header bytes must hold this value, or the constructor throws.
     */
    private static final long ZIM_MAGIC = 72173914L; // 0x044D495A

    /**
     * Source of the channel and total size; readBytes clamps every read against that size.
     */
    public final ChannelPosition input;

    /** Dekompressions-Backend. */
    public final Placeholder decompressor;

    // Header-Felder
    public final int articleCount;
    public final int clusterCount;

    /**
     * Start of the URL pointer list, 8 bytes per entry, indexed by entry number in readEntry.
     */
    public final long urlPtrPos;
    public final long titlePtrPos;
    public final long clusterPtrPos;
    /**
     * Also used as the end of the last cluster when computing its size.
     */
    public final long checksumPos;
    public final int mainPage;
    public final char namespace; // 'C' ab Version 6.1, sonst 'A'

    public final ArrayList mimeTypes;

    // Offset-Tabelle, erst bei Bedarf geladen
    public final Lazy cache;

    // Zuletzt entpackter Cluster (gleicher Cluster enthaelt oft mehrere angefragte Artikel)
    public int cachedClusterIndex;
    /**
     * Payload of the cached cluster without its leading type byte; blob offsets count from its
     * start.
     */
    public byte[] clusterData;
    /**
     * Flag bit of the cached cluster's type byte; selects 8-byte instead of 4-byte blob offsets.
     */
    public boolean extended;

    public ZimFile(ChannelPosition input, Placeholder decompressor) {
        this.input = input;
        this.decompressor = decompressor;
        // 80 bytes cover every field read below, ending with the 8-byte checksum position at
        // offset 72.
        byte[] header = readBytes(0L, 80);
        long magic = DeviceCodeVerifier.readUInt32LE(header, 0);
        if (magic != ZIM_MAGIC) {
            throw new IllegalArgumentException("Keine ZIM-Datei");
        }
        int minorVersion = DeviceCodeVerifier.readUInt16LE(header, 6);
        this.articleCount = (int) DeviceCodeVerifier.readUInt32LE(header, 24);
        this.clusterCount = (int) DeviceCodeVerifier.readUInt32LE(header, 28);
        this.urlPtrPos = DeviceCodeVerifier.readUInt64LE(header, 32);
        this.titlePtrPos = DeviceCodeVerifier.readUInt64LE(header, 40);
        this.clusterPtrPos = DeviceCodeVerifier.readUInt64LE(header, 48);
        long mimeListPos = DeviceCodeVerifier.readUInt64LE(header, 56);
        this.mainPage = (int) DeviceCodeVerifier.readUInt32LE(header, 64);
        this.checksumPos = DeviceCodeVerifier.readUInt64LE(header, 72);
        // Namensraum: ab Hauptversion 6 mit Unterversion >= 1 -> 'C', sonst 'A'
        int major = DeviceCodeVerifier.readUInt16LE(header, 4);
        this.namespace = (major >= 6 && minorVersion >= 1) ? 'C' : 'A';

        // MIME-Typ-Liste bis zum ersten leeren Eintrag lesen
        ArrayList seedTypes = new ArrayList();
        long position = mimeListPos;
        while (true) {
            // An empty string, including the one returned at end of file, stops the loop.
            Pair entry = readMimeEntry(position);
            String mt = (String) entry.getFirst();
            position = ((Number) entry.getSecond()).longValue();
            if (mt.length() == 0) {
                break;
            }
            seedTypes.add(mt);
        }
        this.mimeTypes = seedTypes;

        // The initializer runs on first getValue, so opening a file does not read the offset
        // table.
        this.cache = LazyKt.lazy(new ActivityFinisher(17, this));

        this.cachedClusterIndex = -1;
    }

    /** Liest bis zu length Bytes ab position; am Dateiende entsprechend weniger. */
    public final byte[] readBytes(long position, int length) {
        try {
            // Clamps to the bytes left, e.g. size 100, position 90, length 80 gives 10; a position
            // past the end gives an empty array.
            int remaining = (int) Math.min(length, input.size - position);
            if (remaining < 0) remaining = 0;
            byte[] buffer = new byte[remaining];
            int totalRead = 0;
            while (totalRead < remaining) {
                ByteBuffer readTarget = ByteBuffer.wrap(buffer, totalRead, remaining - totalRead);
                // A short read continues at the next offset; a result of 0 or -1 ends the loop
                // early.
                int read = input.channel.read(readTarget, position + totalRead);
                if (read <= 0) {
                    break;
                }
                totalRead += read;
            }
            if (totalRead == remaining) {
                return buffer;
            }
            return Arrays.copyOf(buffer, totalRead);
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    /** Liest einen NUL-terminierten MIME-Eintrag ab position; liefert Text und Folgeposition. */
    private Pair readMimeEntry(long position) {
        // The buffer grows by four (64, 256, 1024, ...) while no NUL is found, rereading from the
        // same position each time.
        int bufMax = 64;
        while (true) {
            byte[] chunk = readBytes(position, bufMax);
            int end = DeviceCodeVerifier.indexOfNul(chunk, 0);
            if (end >= 0) {
                String mt = new String(chunk, 0, end, Charsets.UTF_8);
                return new Pair(mt, position + end + 1);
            }
            // Fewer bytes than requested means end of file, so the rest is taken unterminated; an
            // empty rest yields the empty string that ends the MIME list.
            if (chunk.length < bufMax) {
                String mt = new String(chunk, Charsets.UTF_8);
                return new Pair(mt, position + chunk.length);
            }
            bufMax *= 4;
        }
    }

    /** Liest den unkomprimierten Inhalt eines Eintrags; Weiterleitungen werden zuvor aufgeloest. */
    public final synchronized byte[] readArticleContent(Item entry) {
        try {
            Item current = resolveRedirect(entry);
            // Types 0xFFFD and above have no blob and give an empty array; this includes a
            // redirect still unresolved after the hop limit.
            if (current.id == 0xFFFF || current.id >= 0xFFFD) {
                return new byte[0];
            }
            // maxQuantity is used as the cluster index; a hit skips reading and decompressing.
            if (cachedClusterIndex != current.maxQuantity) {
                if (current.maxQuantity < 0 || current.maxQuantity >= clusterCount) {
                    throw new IllegalStateException("Ungueltiger Cluster " + current.maxQuantity);
                }
                // 8 bytes per cluster pointer, e.g. cluster 3 is read at clusterPtrPos + 24.
                long clusterPtr = DeviceCodeVerifier.readUInt64LE(readBytes(clusterPtrPos + 8L * current.maxQuantity, 8), 0);
                // Ende des Clusters = Anfang des naechsten, beim letzten Cluster die Position der Pruefsumme
                long clusterEnd = (current.maxQuantity + 1 < clusterCount)
                        ? DeviceCodeVerifier.readUInt64LE(readBytes(clusterPtrPos + 8L * (current.maxQuantity + 1), 8), 0)
                        : checksumPos;
                long clusterSize = clusterEnd - clusterPtr;
                // The size must be positive and fit an int array; e.g. pointers 1000 and 1500 give
                // 500 bytes.
                if (clusterPtr < 0 || clusterPtr >= input.size || clusterSize <= 0 || clusterSize > Integer.MAX_VALUE) {
                    throw new IllegalStateException("Ungueltiger Cluster " + current.maxQuantity);
                }
                int clusterLength = (int) clusterSize;
                byte[] raw = readBytes(clusterPtr, clusterLength);
                if (raw.length == 0) {
                    throw new IllegalStateException("Ungueltiger Cluster " + current.maxQuantity);
                }
                // The low nibble selects compression: 0 or 1 raw, 4 XZ, 5 Zstandard; any other
                // value throws below.
                int compression = raw[0] & 0x0F;
                this.extended = (raw[0] & 0x10) != 0;
                byte[] payload;
                if (compression == 0 || compression == 1) {
                    // unkomprimierte Rohdaten nach dem Typbyte
                    payload = ArraysKt.copyOfRange(raw, 1, raw.length);
                } else if (compression == 4 || compression == 5) {
                    InputStream decoder;
                    // nur der eine Datenstrom des Clusters; beim letzten folgen oft noch Verzeichniseintraege
                    if (compression == 5) {
                        // Only the first Zstandard frame's compressed size is fed to the decoder,
                        // so bytes after it are ignored.
                        decoder = new ZstdInputStream(new ByteArrayInputStream(raw, 1, (int) Zstd.findFrameCompressedSize(raw, 1)));
                    } else {
                        decoder = new SingleXZInputStream(new ByteArrayInputStream(raw, 1, raw.length - 1));
                    }
                    try {
                        // Copies the whole decompressed stream in 8 KB blocks until read returns
                        // -1.
                        ByteArrayOutputStream buffer = new ByteArrayOutputStream(Math.max(8192, decoder.available()));
                        byte[] blockBuf = new byte[8192];
                        int read = decoder.read(blockBuf);
                        while (read >= 0) {
                            buffer.write(blockBuf, 0, read);
                            read = decoder.read(blockBuf);
                        }
                        payload = buffer.toByteArray();
                    } catch (Throwable inner) {
                        // Stream schliessen und die urspruengliche Ausnahme weiterreichen
                        try {
                            throw inner;
                        } finally {
                            // Closes the decoder; an exception thrown while closing is attached to
                            // the original, which is then rethrown.
                            CloseableKt.closeFinally(decoder, inner);
                        }
                    }
                    decoder.close();
                } else {
                    throw new IllegalStateException("Unbekannte Kompression " + compression);
                }
                this.clusterData = payload;
                this.cachedClusterIndex = current.maxQuantity;
            }
            byte[] data = this.clusterData;
            // erweiterte Cluster nutzen 8-Byte-Offsets, normale 4-Byte-Offsets
            int offSize = this.extended ? 8 : 4;
            // priority is used as the blob number: blob n runs from offset entry n to entry n + 1,
            // e.g. with 4-byte offsets blob 2 reads the values at bytes 8 and 12.
            long bStart = (long) current.priority * offSize;
            long bEnd = ((long) current.priority + 1) * offSize;
            // Requires room for one offset beyond the end entry; e.g. 4-byte blob 2 needs at least
            // 16 payload bytes.
            if (current.priority < 0 || bEnd + offSize > data.length) {
                throw new IllegalStateException("Ungueltiger Blob " + current.priority);
            }
            long articleStart = (offSize == 8)
                    ? DeviceCodeVerifier.readUInt64LE(data, (int) bStart)
                    : DeviceCodeVerifier.readUInt32LE(data, (int) bStart);
            long articleEnd = (offSize == 8)
                    ? DeviceCodeVerifier.readUInt64LE(data, (int) bEnd)
                    : DeviceCodeVerifier.readUInt32LE(data, (int) bEnd);
            // Offsets must be ordered and stay inside the payload; equal offsets give an empty
            // blob.
            if (articleStart < 0 || articleStart > articleEnd || articleEnd > data.length) {
                throw new IllegalStateException("Ungueltiger Blob " + current.priority);
            }
            // Returns a fresh copy, so callers never share the cached cluster array.
            return ArraysKt.copyOfRange(data, (int) articleStart, (int) articleEnd);
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    /** Liest den Eintrag number ueber die URL-Zeigerliste. */
    public final Item readEntry(int number) {
        long urlPtr = DeviceCodeVerifier.readUInt64LE(readBytes(urlPtrPos + (long) number * 8, 8), 0);
        int bufMax = 256;
        byte[] blockBuf;
        int type;
        char entryNamespace;
        int offset;
        int urlEnd;
        int titleEnd;
        while (true) {
            blockBuf = readBytes(urlPtr, bufMax);
            type = DeviceCodeVerifier.readUInt16LE(blockBuf, 0);
            entryNamespace = (char) (blockBuf[3] & 0xFF);
            // The type decides where the URL starts: 8 for 0xFFFD and 0xFFFE, 12 after a
            // redirect's target index, 16 after a content entry's cluster and blob numbers.
            switch (type) {
                case 65533:
                case 65534:
                    offset = 8;
                    break;
                case 65535:
                    offset = 12;
                    break;
                default:
                    offset = 16;
                    break;
            }
            urlEnd = DeviceCodeVerifier.indexOfNul(blockBuf, offset);
            titleEnd = urlEnd >= 0 ? DeviceCodeVerifier.indexOfNul(blockBuf, urlEnd + 1) : -1;
            // Puffer vergroessern, bis URL und Titel vollstaendig gelesen sind
            if (titleEnd >= 0 || bufMax >= 0x100000 || urlPtr + bufMax >= input.size) {
                break;
            }
            bufMax *= 4;
        }
        String url = new String(blockBuf, offset, urlEnd - offset, Charsets.UTF_8);
        String title = new String(blockBuf, urlEnd + 1, titleEnd - urlEnd - 1, Charsets.UTF_8);
        if (title.length() == 0) {
            title = url;
        }
        if (type == 0xFFFF) {
            // A redirect stores its target entry number at offset 8 and gets -1 for cluster and
            // blob.
            int redirectIndex = (int) DeviceCodeVerifier.readUInt32LE(blockBuf, 8);
            return new Item(type, entryNamespace, url, title, redirectIndex, -1, -1);
        }
        // A content entry stores the cluster at 8 and the blob at 12, with -1 as redirect index.
        int cluster = (int) DeviceCodeVerifier.readUInt32LE(blockBuf, 8);
        int blob = (int) DeviceCodeVerifier.readUInt32LE(blockBuf, 12);
        return new Item(type, entryNamespace, url, title, -1, cluster, blob);
    }

    /** Liest einen Eintrag ueber die Offset-Tabelle (Tabellenindex -> Eintragsnummer). */
    public final Item readEntryByTitleIndex(int number) {
        OffsetTable table = (OffsetTable) this.cache.getValue();
        byte[] data = table.data;
        // The table holds one 4-byte entry number per index, read from memory when loaded,
        // otherwise straight from the file at offset + 4n.
        int articleIdx = (data != null)
                ? (int) DeviceCodeVerifier.readUInt32LE(data, 4 * number)
                : (int) DeviceCodeVerifier.readUInt32LE(readBytes(table.offset + 4L * number, 4), 0);
        return readEntry(articleIdx);
    }

    /**
     * Findet den Eintrag zu Namensraum und URL per binaerer Suche ueber die
     * nach Namensraum und URL sortierten Eintraege (Roh-Bytevergleich); null, wenn keiner passt.
     */
    public final Item findEntry(char namespace, String title) {
        // The namespace and the value passed as title are encoded together and compared with each
        // entry's symbol and slug encoded the same way.
        byte[] key = DeviceCodeVerifier.encodeWithPrefix(namespace, title);
        int low = 0;
        int high = this.articleCount - 1;
        while (low <= high) {
            int mid = (low + high) >>> 1;
            // Each probe reads one entry from the file, so a lookup costs about log2(articleCount)
            // reads; entries must be sorted by this byte comparison.
            Item entry = readEntry(mid);
            int cmp = DeviceCodeVerifier.compareBytes(
                    DeviceCodeVerifier.encodeWithPrefix(entry.symbol, entry.slug), key);
            if (cmp < 0) {
                low = mid + 1;
            } else if (cmp > 0) {
                high = mid - 1;
            } else {
                return entry;
            }
        }
        return null;
    }

    /** Folgt hoechstens 20 Weiterleitungen. */
    public final Item resolveRedirect(Item entry) {
        int depth = 0;
        Item current = entry;
        // minQuantity is used as the redirect target; a chain longer than 20 hops, or a cycle,
        // returns an entry that is still a redirect.
        while (current.id == 0xFFFF && depth < 20) {
            current = readEntry(current.minQuantity);
            depth++;
        }
        return current;
    }

    /** Reicht auch gepruefte Ausnahmen ungeprueft weiter. */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The unchecked cast lets a checked exception leave undeclared; the method never returns,
        // and its return type only lets callers write throw sneakyThrow(t).
        throw (T) thrown;
    }
}
