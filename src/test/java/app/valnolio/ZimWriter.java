/*
 * Keeps entries in a map sorted by namespace character plus URL, so an entry's position in the
 * sorted key list is its index in the URL pointer list, in the title listing and in redirect
 * targets. The add, page and redirect calls must all come before write, because write reads the
 * final key set. Write adds the listing entry itself and then builds every section in memory
 * before any offset in the header is filled in.
 */
package app.valnolio;

import com.github.luben.zstd.Zstd;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.TreeMap;
import org.tukaani.xz.LZMA2Options;
import org.tukaani.xz.XZOutputStream;

/**
 * Writes a small ZIM file (6.1) in the order current writers use: header, MIME list, clusters,
 * directory entries, URL, title and cluster pointer lists, MD5. Text goes into one xz or zstd
 * cluster; images and the title listing into one uncompressed cluster.
 */
final class ZimWriter {
    /** By namespace + URL: {title, MIME type, content bytes or the redirect target's key}. */
    private final TreeMap<String, Object[]> entries = new TreeMap<>();
    /**
     * Every key begins with a namespace character, so while no main redirect is set, indexOf finds
     * nothing and the header stores -1.
     */
    private String mainPage = "";

    ZimWriter add(char ns, String url, String mime, Object content) {
        // The URL also serves as the entry's title. Adding a key a second time replaces the
        // earlier entry.
        entries.put(ns + url, new Object[] {url, mime, content});
        return this;
    }

    ZimWriter page(String url, String html) {
        return add('C', url, "text/html", html.getBytes(StandardCharsets.UTF_8));
    }

    ZimWriter redirect(String url, String target, boolean main) {
        if (main) mainPage = "C" + url;
        // A null MIME type marks a redirect. Write turns the target key into an index with
        // indexOf, which gives -1 if the target was never added.
        return add('C', url, null, "C" + target);
    }

    void write(File file, boolean zstd) throws Exception {
        // The listing is added before the keys are copied so that it gets its own index. Its bytes
        // are filled in below.
        add('X', "listing/titleOrdered/v1", "application/octet-stream+zimlisting", null);
        List<String> keys = new ArrayList<>(entries.keySet());
        List<Integer> byTitle = new ArrayList<>();
        for (int i = 0; i < keys.size(); i++) byTitle.add(i);
        // The title is the URL, so this sort key equals the map key, and the title order matches
        // the URL order.
        byTitle.sort(Comparator.comparing(i -> keys.get(i).charAt(0) + (String) entries.get(keys.get(i))[0]));
        ByteBuffer listing = le(4 * keys.size());
        // Only HTML entries go into the listing, so redirects and images are left out. The buffer
        // has room for every entry and is trimmed to the written length.
        for (int i : byTitle) if ("text/html".equals(entries.get(keys.get(i))[1])) listing.putInt(i);
        entries.get("Xlisting/titleOrdered/v1")[2] = Arrays.copyOf(listing.array(), listing.position());

        List<String> mimes = new ArrayList<>();
        List<List<byte[]>> clusters = List.of(new ArrayList<>(), new ArrayList<>());
        ByteArrayOutputStream dirents = new ByteArrayOutputStream();
        long[] direntPos = new long[keys.size()];
        for (int i = 0; i < keys.size(); i++) {
            Object[] e = entries.get(keys.get(i));
            if (e[1] != null && !mimes.contains(e[1])) mimes.add((String) e[1]);
            // Entry layout is a 16-bit MIME index (0xFFFF for a redirect), a parameter length of
            // 0, the namespace byte and a revision of 0. The 300-byte buffer limits how long the
            // URL and title together can be.
            ByteBuffer d = le(300).putShort((short) (e[1] == null ? 0xFFFF : mimes.indexOf(e[1])))
                    .put((byte) 0).put((byte) keys.get(i).charAt(0)).putInt(0);
            if (e[1] == null) {
                d.putInt(keys.indexOf(e[2]));
            } else {
                int k = ((String) e[1]).startsWith("text/") ? 1 : 0;
                List<byte[]> c = clusters.get(k);
                d.putInt(k).putInt(c.size());
                c.add((byte[]) e[2]);
            }
            d.put((keys.get(i).substring(1) + "\0" + e[0] + "\0").getBytes(StandardCharsets.UTF_8));
            direntPos[i] = dirents.size();
            dirents.write(d.array(), 0, d.position());
        }

        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Room for the 80-byte header, which is filled in once all offsets are known.
        out.write(new byte[80]);
        long mimePos = out.size();
        // The MIME list ends with an empty string, which is why there is a second NUL.
        out.write((String.join("\0", mimes) + "\0\0").getBytes(StandardCharsets.UTF_8));
        long[] clusterPos = {out.size(), 0};
        out.write(1);
        out.write(cluster(clusters.get(0)));
        clusterPos[1] = out.size();
        // The info byte is 5 for zstd and 4 for xz, while 1 above marks the cluster as
        // uncompressed.
        out.write(zstd ? 5 : 4);
        if (zstd) {
            out.write(Zstd.compress(cluster(clusters.get(1))));
        } else {
            XZOutputStream xz = new XZOutputStream(out, new LZMA2Options());
            xz.write(cluster(clusters.get(1)));
            xz.finish();
        }
        long direntStart = out.size();
        out.write(dirents.toByteArray());
        // Each entry takes 8 bytes for its URL pointer and 4 bytes for its title index, and 16
        // bytes hold the two cluster pointers. So titles start at urlPos + 8n and cluster pointers
        // start at urlPos + 12n.
        ByteBuffer lists = le(12 * keys.size() + 16);
        for (long p : direntPos) lists.putLong(direntStart + p);
        for (int i : byTitle) lists.putInt(i);
        lists.putLong(clusterPos[0]).putLong(clusterPos[1]);
        long urlPos = out.size();
        out.write(lists.array());

        byte[] data = out.toByteArray();
        // The header fields are the magic number, version 6.1, a zero UUID at bytes 8–23, the
        // entry count, the cluster count, the list offsets, the main page and a layout page of -1.
        // It ends with the checksum offset, which is the file length before the MD5.
        ByteBuffer.wrap(data).order(ByteOrder.LITTLE_ENDIAN).putInt(0x044D495A).putShort((short) 6).putShort((short) 1)
                .position(24).putInt(keys.size()).putInt(2).putLong(urlPos).putLong(urlPos + 8L * keys.size())
                .putLong(urlPos + 12L * keys.size()).putLong(mimePos).putInt(keys.indexOf(mainPage)).putInt(-1)
                .putLong(data.length);
        try (FileOutputStream f = new FileOutputStream(file)) {
            f.write(data);
            f.write(MessageDigest.getInstance("MD5").digest(data));
        }
    }

    /** Blob offsets (4 bytes each, from the end of the info byte) followed by the blobs. */
    private static byte[] cluster(List<byte[]> blobs) {
        // For blobs of 3 and 5 bytes, offset starts at 12, the offsets written are 12, 15 and 20,
        // and the buffer is 20 bytes long.
        int offset = 4 * (blobs.size() + 1);
        ByteBuffer b = le(offset + blobs.stream().mapToInt(x -> x.length).sum());
        for (byte[] x : blobs) {
            b.putInt(offset);
            offset += x.length;
        }
        b.putInt(offset);
        for (byte[] x : blobs) b.put(x);
        return b.array();
    }

    private static ByteBuffer le(int size) {
        return ByteBuffer.allocate(size).order(ByteOrder.LITTLE_ENDIAN);
    }
}
