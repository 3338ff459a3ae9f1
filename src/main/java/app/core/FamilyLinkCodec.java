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

/** Familienplan in einen kompakten, teilbaren Link kodieren und daraus dekodieren. */
abstract public class FamilyLinkCodec {
    /** Die Zahlen 1 bis 15 als Text. */
    public static final java.util.ArrayList<String> supportedVersions;

    static {
        w.a_2 range = new w.c_2(1, 15, 1);
        ArrayList<String> list = new ArrayList<>(k.i_2.X(range));
        Iterator iterator = range.iterator();
        while(iterator.hasNext()){
            list.add("" + iterator.next());
        }
        supportedVersions = list;
    }

    /** Trennzeichen in Texten ersetzen. */
    public static String escapeField(String s){
        return z.p_2.a0(z.p_2.a0(s, '\u001F', ' '), '\u001E', ' ');
    }

    public static String formatOptionalNumber(Double d){
        return d == null ? "" : String.format(Locale.ROOT, "", d);
    }

    public static FamilyPlan decodeFamilyLink(String raw) {
        try {
            String s = z.h_2.u0(raw).toString(), marker = "familie#";
            int i = z.h_2.f0(s, marker, 0, 6);
            if(i >= 0) s = s.substring(i + marker.length());
            s = z.h_2.u0(s).toString();
            // Ab dem ersten Leerraum abschneiden
            {
                int e = 0;
                while(e < s.length()){
                    if(C.a_2.z(s.charAt(e))){
                        s = s.substring(0, e);
                        break;
                    }
                    e++;
                }
            }
            if(!z.p_2.c0(s, "1.")) return null;
            byte[] blob = inflateBytes(MapUtil.decodeBase64Url(s.substring(2)));
            List<String> f = z.h_2.o0(new String(blob, z.a_2.a), new char[] {}, 6);
            if(f.size() < 16 || z.h_2.h0((CharSequence) f.get(0))) return null;
            long updated;
            try {
                updated = Long.parseLong(f.get(2));
            }catch(NumberFormatException e) {
                updated = 0L;
            }
            Map answers;
            if(f.get(15).length() == 0){
                answers = k.p_2.a;
            }else {
                ArrayList pairs = new ArrayList<>();
                for(String part : (Iterable<String>) z.h_2.o0(f.get(15), new char[] {}, 6)){
                    String k2 = z.h_2.r0(part, '=', "");
                    if(k2.length() == 0) continue;
                    String value = part;
                    int eq = z.h_2.g0(part, '=', 0, 6);
                    if(eq != -1) value = part.substring(eq + 1);
                    pairs.add(new j.b_2(k2, value));
                }
                answers = k.r.Y(pairs);
            }
            return new FamilyPlan(
                    f.get(0),
                    f.get(1),
                    updated,
                    f.get(3),
                    f.get(4),
                    z.n_2.X(f.get(5)),
                    z.n_2.X(f.get(6)),
                    f.get(7),
                    z.n_2.X(f.get(8)),
                    z.n_2.X(f.get(9)),
                    f.get(10),
                    f.get(11),
                    f.get(12),
                    f.get(13),
                    f.get(14),
                    answers
            );
        }catch(Exception ex){
            return null;
        }
    }


    // ------ Kodieren ------

    public static String encodeFamilyLink(FamilyPlan p){
        String[] fields = new String[] {
                escapeField(p.id), escapeField(p.name), String.valueOf(p.updated), escapeField(p.role),
                escapeField(p.meet1), formatOptionalNumber(p.meet1Lat), formatOptionalNumber(p.meet1Lon),
                escapeField(p.meet2), formatOptionalNumber(p.meet2Lat), formatOptionalNumber(p.meet2Lon), escapeField(p.pickup),
                escapeField(p.careFor), escapeField(p.times), escapeField(p.farContact), escapeField(p.doorNote),
                k.g_2.Z(
                        k.g_2.c0(p.answers.entrySet(), new SortComparator(0)),
                        "",
                        entry -> ((Map.Entry) entry).getKey() + "=" + ((Map.Entry) entry).getValue(),
                        30
                )
        }; // id, name, updated, role, meet1, meet1Lat, meet1Lon, meet2, meet2Lat, meet2Lon, pickup, careFor, times, farContact, doorNote, answers
        List list = k.h_2.W(fields);
        StringBuilder builder = new StringBuilder("1.");
        byte[] bytes = k.g_2.Z(list, "", null, 62).getBytes(z.a_2.a);
        // Rohes Deflate ohne Kopf, höchste Kompressionsstufe
        Deflater deflater = new Deflater(9, true);
        deflater.setInput(bytes);
        deflater.finish();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] chunk = new byte[4096];
        while(!deflater.finished()){
            out.write(chunk, 0, deflater.deflate(chunk));
        }
        deflater.end();
        byte[] packed = out.toByteArray();
        // Base64-URL ohne Padding
        String a = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789-_";
        StringBuilder encoded = new StringBuilder((packed.length * 4 + 2) / 3);
        for(int i = 0; i < packed.length; i += 3){
            int b0 = packed[i] & 0xFF;
            int b1 = i + 1 < packed.length ? packed[i + 1] & 0xFF : 0;
            int b2 = i + 2 < packed.length ? packed[i + 2] & 0xFF : 0;
            encoded.append(a.charAt(b0 >> 2));
            encoded.append(a.charAt((b0 & 3) << 4 | b1 >> 4));
            if(i + 1 < packed.length) encoded.append(a.charAt((b1 & 0xF) << 2 | b2 >> 6));
            if(i + 2 < packed.length) encoded.append(a.charAt(b2 & 0x3F));
        }
        String payload = builder.append(encoded.toString()).toString();
        return payload;
    }

    /** Rohes Deflate entpacken; bricht bei mehr als 64 KiB oder zu vielen Runden ab. */
    public static byte[] inflateBytes(byte[] data) throws DataFormatException {
        Inflater inflater = new Inflater(true);
        // Ohne Kopf braucht der Inflater ein zusätzliches Füllbyte am Ende
        int length = data.length;
        byte[] input = Arrays.copyOf(data, length + 1);
        input[length] = 0;
        inflater.setInput(input);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] chunk = new byte[4096];
        int rounds = 0;
        while(!inflater.finished()){
            int n = inflater.inflate(chunk);
            if(n == 0 && (inflater.needsInput() || inflater.needsDictionary())) break;
            out.write(chunk, 0, n);
            if(out.size() > 65536 || ++rounds > 10000) throw new IllegalArgumentException("zu gro\u00df");
        }
        inflater.end();
        return out.toByteArray();
    }

    public static boolean isExpired(FamilyPlan p, long now){
        return p.updated > 0L && (now - p.updated) > 182L * 24L * 3600L * 1000L;
    }

    /** Teilbaren Link für den Familienplan erstellen. */
    public static String buildShareUrl(FamilyPlan p){
        return "https://plan-share.example/familie" + "#" + encodeFamilyLink(p);
    }
}
