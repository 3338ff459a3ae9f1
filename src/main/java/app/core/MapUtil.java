/*
 * Groups static helpers whose methods share no state. They cover Base64-URL decoding for
 * FamilyLinkCodec, Web Mercator conversions between degrees and pixel positions, parsing of a text
 * article with a "---" header block, and tracking the drain rate of a charge level. The tracker
 * takes the previous SystemState and returns one of three things: that state unchanged, a fresh
 * reference that keeps the old rate, or a new state with an averaged rate. Callers must store the
 * result and pass it back in with the next reading.
 */
package app.core;

import java.util.Locale;
import kotlin.ranges.RangesKt;
import kotlin.text.StringsKt;

/** Hilfsfunktionen: Base64-URL, Kachel-Mathematik, Artikel-Kopfbereich und Ladestandsverlauf. */
abstract public class MapUtil {
    public static final String[] slotsA = {"", "", "", "", "", "", "", ""}, slotsB = {"", "", "", "", "", "", "", ""};

    /** Base64-URL dekodieren (ohne Padding). */
    public static byte[] decodeBase64Url(String s){
        // Abschließende '=' entfernen
        int end = s.length();
        while(end > 0 && s.charAt(end - 1) == '=') end--;
        // Standard '+' and '/' are mapped to their URL-safe counterparts, so both alphabets
        // decode.
        String a = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789-_", t = s.substring(0, end).replace('+', '-').replace('/', '_');
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream(t.length() * 3 / 4);
        int bits = 0, buf = 0;
        for(int i = 0; i < t.length(); i++){
            // Each character adds 6 bits, and a character outside the alphabet throws.
            int v = StringsKt.indexOf(a, t.charAt(i), 0, false);
            if(v < 0) throw new IllegalArgumentException("ungültiges Zeichen");
            buf = buf << 6 | v;
            bits += 6;
            // Each time 8 bits are buffered the top byte is written, and the mask drops higher
            // bits pushed out by the growing shift. Fewer than 8 bits left at the end are
            // discarded. Example: "AQ" gives the values 0 and 16, 12 bits in all, and one byte, 1.
            if(bits >= 8){
                bits -= 8;
                out.write((buf >> bits) & 0xFF);
            }
        }
        return out.toByteArray();
    }

    /** Slippy-Tile-Koordinaten (OpenStreetMap-Schema). */
    public static double latitudeToTileY(double lat, double zoom) {
        // Latitude is clamped to ±85.05°, where the Mercator formula stays finite. The result is
        // in pixels of a world made of 256-pixel tiles, so latitude 0 at zoom 0 gives 128.
        double c = RangesKt.coerceIn(lat, -85.05, 85.05), r = Math.toRadians(c);
        return 256.0 * Math.pow(2.0, zoom) * ((1.0 - Math.log(Math.tan(r) + 1.0 / Math.cos(r)) / Math.PI) / 2.0);
    }

    public static double longitudeToTileX(double lon, double zoom) {
        // The result is linear in longitude: −180 maps to 0, 0 to 128·2^zoom and 180 to
        // 256·2^zoom.
        return 256.0 * Math.pow(2.0, zoom) * ((lon + 180.0) / 360.0);
    }

    /**
     * Liest einen Artikel aus einem Text, dessen Kopfbereich zwischen zwei "---"-Zeilen steht.
     * Die Zeilen unter "sources:" mit führendem "- " werden als Quellen gesammelt.
     */
    public static Article parseFrontMatter(String text, String lang, String fileName) {
        // Windows line endings become "\n", so the "---\n" and "\n---" checks also work for CRLF
        // text.
        String v = StringsKt.removePrefix(StringsKt.replace(text, "\r\n", "\n", false), "");
        // Kopf muss mit "---" beginnen
        if(!StringsKt.startsWith(v, "---\n", false))
          throw new ValidationException("Kopfbereich (---) fehlt: ".concat(fileName));
        // The search starts after the opening "---\n", so that line is not taken as the closing
        // one. The body is what follows the closing dashes, with extra dashes, newlines and spaces
        // trimmed.
        int end = StringsKt.indexOf(v, "\n---", 4, false);
        if(end < 0) throw new ValidationException("Kopfbereich nicht abgeschlossen: ".concat(fileName));
        String head = v.substring(4, end), body = StringsKt.trim(StringsKt.trimStart(v.substring(end + 4), '-'),
                '\n', ' ');
        String k;
        java.util.HashMap<String, String> m = new java.util.HashMap<>();
        java.util.ArrayList<String> s = new java.util.ArrayList<>();
        boolean inS = false;
        for(String raw : StringsKt.split(head, new char[] {'\n'}, false, 0)){
            String line = StringsKt.trimEnd(raw).toString();
            if(StringsKt.isBlank(line)) continue;
            // Inside a sources list, "- " lines are collected as items, even when indented; a
            // value written on the "sources:" line itself is kept as the first item.
            if(inS && StringsKt.startsWith(StringsKt.trimStart(line).toString(), "- ", false)){
                s.add(StringsKt.trim(
                        StringsKt.removePrefix(StringsKt.trimStart(line).toString(), "- ")).toString());
                continue;
            }
            // Jede andere Zeile beendet die Quellenliste
            inS = false;
            int i = StringsKt.indexOf(line, ':', 0, false);
            // Keys are trimmed and lower-cased. Lines without ':' or starting with ':' are
            // ignored, and a repeated key overwrites the earlier value.
            if(i > 0){
                String ke = StringsKt.trim(line.substring(0, i)).toString().toLowerCase(Locale.ROOT);
                String val = StringsKt.trim(line.substring(i + 1)).toString();
                if(ke.equals("sources")){
                    inS = true;
                    if(val.length() > 0) s.add(val);
                }else
                  m.put(ke, val);
            }
        }
        {
            // An empty or missing id falls back to the file name.
            String idValue = m.get("id");
            if(idValue != null){
                if(idValue.length() <= 0) idValue = null;
                k = idValue == null ? fileName : idValue;
            }else
              k = fileName;
        }
        String title = m.get("title");
        // A missing title or topic throws, with the article id as the message.
        if(title == null) throw new ValidationException("".concat(k));
        String topic = m.get("topic");
        if(topic == null) throw new ValidationException("".concat(k));
        if(k.length() == 0) throw new ValidationException("", 0);
        String orderText = m.get("order");
        Integer parsedOrder;
        // The order defaults to 99 when it is absent or not an integer.
        int order = (orderText != null && (parsedOrder = StringsKt.toIntOrNull(orderText)) != null) ? parsedOrder : 99;
        String summary = m.get("summary");
        if(summary == null) summary = "";
        String keywords = m.get("keywords");
        if(keywords == null) keywords = "";
        return new Article(k, lang, topic, order, title, summary, keywords, s, body);
    }

    public static SystemState updateTrackPoint(SystemState previous, long bootTime, long uptime, int level, boolean charging){
        /* Eine neue Rate wird nur berechnet, wenn nicht geladen wird, die Uhrzeit
	 * höchstens 2 Minuten von der Referenz abweicht und der Ladestand nicht
	 * gestiegen ist. Bei weniger als 2 % Abfall oder weniger als 20 Minuten
	 * bleibt die bisherige Referenz unverändert. */
		boolean sameBoot = previous.uptime >= 0L && Math.abs(previous.bootTime - bootTime) <= 120_000L && uptime >= previous.uptime;
		// The fresh reference keeps the old rate, so a restart, charging or a rising level does
		// not discard the estimate. A prior reading only counts when its uptime is at least 0 and
		// the uptime has not gone backwards.
		SystemState fresh = new SystemState(bootTime, uptime, level, previous.rate);
		if(charging || !sameBoot || level > previous.percent) return fresh;
		int dr = previous.percent - level; // %
		long de = uptime - previous.uptime; // ms
		// Returning previous unchanged keeps the older reference point, so the drop and the
		// elapsed time keep growing until both thresholds are met.
		if(dr < 2 || de < 1_200_000L) return previous;
		// Example: a fall from 80 % to 76 % over 3,600,000 ms gives 4 × 3,600,000 / 3,600,000 = 4
		// %/h; with a previous rate of 6, the stored rate becomes 5.
		double current = dr * 3_600_000.0 / de; // %/h
        // Auf 0,2 bis 40 %/h begrenzt und mit dem bisherigen Wert gemittelt.
		current = RangesKt.coerceIn(current, 0.2, 40.0);
		// A previous rate of 0 or less counts as no estimate yet, so the first measurement is
		// taken as it is.
		double avg = previous.rate <= 0.0 ? current : current * 0.5 + previous.rate * 0.5;
        return new SystemState(bootTime, uptime, level, avg);
    };

    public static double tileYToLatitude(double tileY, double zoom){
        // This is the inverse of latitudeToTileY, with sinh written as (e^x − e^−x) / 2. Example:
        // tileY 128 at zoom 0 makes this value 0, which gives 0°.
        double lat = Math.PI - (tileY * 2.0 * Math.PI) / (256.0 * Math.pow(2.0, zoom));
        return Math.toDegrees(Math.atan((Math.exp(lat) - Math.exp(-lat)) * 0.5));
    }
}
