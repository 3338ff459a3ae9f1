package app.core;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.zip.DataFormatException;
import java.util.zip.Deflater;
import java.util.zip.Inflater;
import app.ui.SetupCallback;
import kotlin.Pair;
import kotlin.collections.CollectionsKt;
import kotlin.collections.MapsKt;
import kotlin.ranges.IntProgression;
import kotlin.ranges.IntRange;
import kotlin.text.CharsKt;
import kotlin.text.Charsets;
import kotlin.text.StringsKt;

/** Familienplan in einen kompakten, teilbaren Link kodieren und daraus dekodieren. */
abstract public class FamilyLinkCodec {
    /** Die Zahlen 1 bis 15 als Text. */
    public static final java.util.ArrayList<String> supportedVersions;

    static {
        // Builds the strings "1" through "15" in ascending order, once, when the class loads.
        IntProgression range = new IntRange(1, 15);
        ArrayList<String> list = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(range, 10));
        Iterator iterator = range.iterator();
        while(iterator.hasNext()){
            list.add("" + iterator.next());
        }
        supportedVersions = list;
    }

    /** Trennzeichen in Texten ersetzen. */
    public static String escapeField(String s){
        // Both separator characters become spaces, so no text can split a field or an answer entry
        // when the link is decoded.
        return StringsKt.replace(StringsKt.replace(s, '\u001F', ' ', false), '\u001E', ' ', false);
    }

    public static String formatOptionalNumber(Double d){
        return d == null ? "" : String.format(Locale.ROOT, "%.7f", d);
    }

    public static FamilyPlan decodeFamilyLink(String raw) {
        try {
            // Everything up to and including "familie#" is dropped, so both a full link and the
            // bare payload are accepted.
            String s = StringsKt.trim(raw).toString(), marker = "familie#";
            int i = StringsKt.indexOf(s, marker, 0, false);
            if(i >= 0) s = s.substring(i + marker.length());
            s = StringsKt.trim(s).toString();
            // Ab dem ersten Leerraum abschneiden
            {
                // Only the first run of non-whitespace is kept, so any text pasted after the link
                // is ignored.
                int e = 0;
                while(e < s.length()){
                    if(CharsKt.isWhitespace(s.charAt(e))){
                        s = s.substring(0, e);
                        break;
                    }
                    e++;
                }
            }
            // Only the "1." format prefix is understood; any other input returns null before
            // decoding starts.
            if(!StringsKt.startsWith(s, "1.", false)) return null;
            byte[] blob = inflateBytes(MapUtil.decodeBase64Url(s.substring(2)));
            List<String> f = StringsKt.split(new String(blob, Charsets.UTF_8), new char[] {'\u001F'}, false, 0);
            // Input with fewer than 16 fields or a blank id is rejected; fields beyond the
            // sixteenth are ignored.
            if(f.size() < 16 || StringsKt.isBlank(f.get(0))) return null;
            long updated;
            try {
                // An unreadable timestamp falls back to 0, which isExpired treats as never
                // expiring.
                updated = Long.parseLong(f.get(2));
            }catch(NumberFormatException e) {
                updated = 0L;
            }
            Map answers;
            if(f.get(15).length() == 0){
                answers = MapsKt.emptyMap();
            }else {
                ArrayList pairs = new ArrayList<>();
                // Entries have the form key=value; substringBefore yields "" when '=' is missing,
                // so such entries are skipped, as are entries with an empty key.
                for(String part : StringsKt.split(f.get(15), new char[] {'\u001E'}, false, 0)){
                    String key = StringsKt.substringBefore(part, '=', "");
                    if(key.length() == 0) continue;
                    String value = part;
                    int eq = StringsKt.indexOf(part, '=', 0, false);
                    if(eq != -1) value = part.substring(eq + 1);
                    pairs.add(new Pair(key, value));
                }
                // When a key repeats, toMap keeps the last value.
                answers = MapsKt.toMap(pairs);
            }
            // The field order must match the array in encodeFamilyLink; number fields that do not
            // parse become null.
            return new FamilyPlan(
                    f.get(0),
                    f.get(1),
                    updated,
                    f.get(3),
                    f.get(4),
                    StringsKt.toDoubleOrNull(f.get(5)),
                    StringsKt.toDoubleOrNull(f.get(6)),
                    f.get(7),
                    StringsKt.toDoubleOrNull(f.get(8)),
                    StringsKt.toDoubleOrNull(f.get(9)),
                    f.get(10),
                    f.get(11),
                    f.get(12),
                    f.get(13),
                    f.get(14),
                    answers
            );
        }catch(Exception ex){
            // Any failure along the way, such as a bad Base64 character, corrupt or oversized
            // Deflate data, or index errors, yields null instead of an exception.
            return null;
        }
    }


    // ------ Kodieren ------

    public static String encodeFamilyLink(FamilyPlan p){
        // Sorting the answers by key with SortComparator kind 0 makes their order independent of
        // the map's iteration order, so equal plans give equal links.
        String[] fields = new String[] {
                escapeField(p.id), escapeField(p.name), String.valueOf(p.updated), escapeField(p.role),
                escapeField(p.meet1), formatOptionalNumber(p.meet1Lat), formatOptionalNumber(p.meet1Lon),
                escapeField(p.meet2), formatOptionalNumber(p.meet2Lat), formatOptionalNumber(p.meet2Lon), escapeField(p.pickup),
                escapeField(p.careFor), escapeField(p.times), escapeField(p.farContact), escapeField(p.doorNote),
                CollectionsKt.joinToString(
                        CollectionsKt.sortedWith(p.answers.entrySet(), new SortComparator(0)),
                        "\u001E", "", "", -1, "...",
                        (kotlin.jvm.functions.Function1) new SetupCallback(14)
                )
        }; // id, name, updated, role, meet1, meet1Lat, meet1Lon, meet2, meet2Lat, meet2Lon, pickup, careFor, times, farContact, doorNote, answers
        List list = CollectionsKt.listOf(fields);
        StringBuilder builder = new StringBuilder("1.");
        byte[] bytes = CollectionsKt.joinToString(list, "\u001F", "", "", -1, "...", null).getBytes(Charsets.UTF_8);
        // Rohes Deflate ohne Kopf, höchste Kompressionsstufe
        Deflater deflater = new Deflater(Deflater.BEST_COMPRESSION, true);
        deflater.setInput(bytes);
        deflater.finish();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] chunk = new byte[4096];
        // Each deflate call fills at most 4096 bytes, so looping until finished collects the whole
        // compressed stream.
        while(!deflater.finished()){
            out.write(chunk, 0, deflater.deflate(chunk));
        }
        // end releases the native zlib memory held by the Deflater.
        deflater.end();
        byte[] packed = out.toByteArray();
        // Base64-URL ohne Padding
        String a = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789-_";
        // Every 3 bytes become 4 characters, and a trailing partial group becomes 2 or 3
        // characters, so this capacity fits exactly. Example: 5 bytes give (20 + 2) / 3 = 7
        // characters.
        StringBuilder encoded = new StringBuilder((packed.length * 4 + 2) / 3);
        for(int i = 0; i < packed.length; i += 3){
            int b0 = packed[i] & 0xFF;
            int b1 = i + 1 < packed.length ? packed[i + 1] & 0xFF : 0;
            int b2 = i + 2 < packed.length ? packed[i + 2] & 0xFF : 0;
            // The first two characters of a group are always written, and the third and fourth
            // only when the second and third bytes exist. Missing bytes count as zero and no '='
            // padding appears.
            encoded.append(a.charAt(b0 >> 2));
            encoded.append(a.charAt((b0 & 3) << 4 | b1 >> 4));
            if(i + 1 < packed.length) encoded.append(a.charAt((b1 & 0xF) << 2 | b2 >> 6));
            if(i + 2 < packed.length) encoded.append(a.charAt(b2 & 0x3F));
        }
        return builder.append(encoded.toString()).toString();
    }

    /** Rohes Deflate entpacken; bricht bei mehr als 64 KiB oder zu vielen Runden ab. */
    public static byte[] inflateBytes(byte[] data) throws DataFormatException {
        // The true argument selects raw Deflate without a zlib header, matching the Deflater used
        // in encodeFamilyLink.
        Inflater inflater = new Inflater(true);
        // Ohne Kopf braucht der Inflater ein zusätzliches Füllbyte am Ende
        int length = data.length;
        byte[] input = Arrays.copyOf(data, length + 1);
        input[length] = 0;
        inflater.setInput(input);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] chunk = new byte[4096];
        int rounds = 0;
        try {
            while(!inflater.finished()){
                int n = inflater.inflate(chunk);
                // If the inflater produces nothing and wants more input or a preset dictionary,
                // the loop stops and returns whatever was inflated so far.
                if(n == 0 && (inflater.needsInput() || inflater.needsDictionary())) break;
                out.write(chunk, 0, n);
                // Output above 65536 bytes or more than 10000 rounds throws, and decodeFamilyLink
                // turns that into null.
                if(out.size() > 65536 || ++rounds > 10000) throw new IllegalArgumentException("zu gro\u00df");
            }
        } finally {
            // end runs in finally, so native memory is freed on errors too.
            inflater.end();
        }
        return out.toByteArray();
    }

    public static boolean isExpired(FamilyPlan p, long now){
        // The limit is 182 days, 182 × 86,400,000 = 15,724,800,000 ms, computed in long
        // arithmetic. A plan with updated 0 or less never expires, and an updated value in the
        // future gives a negative difference, so it is not expired.
        return p.updated > 0L && (now - p.updated) > 182L * 24L * 3600L * 1000L;
    }

    /** Teilbaren Link für den Familienplan erstellen. */
    public static String buildShareUrl(FamilyPlan p){
        // The payload goes after '#', which is where decodeFamilyLink finds it behind "familie#".
        return "https://plan-share.example/familie" + "#" + encodeFamilyLink(p);
    }
}
