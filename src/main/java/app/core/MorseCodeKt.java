/*
 * Maps the letters A–Z and digits 0–9 to their Morse dot-dash strings and reduces free text to the
 * characters that table can encode. The table is built once in the static initializer, and
 * sanitize reads it to decide which characters survive, so any character added to the table
 * becomes allowed input.
 */
package app.core;

import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.regex.Pattern;
import kotlin.Pair;
import kotlin.collections.MapsKt;
import kotlin.text.StringsKt;
import kotlin.jvm.internal.Intrinsics;

public abstract class MorseCodeKt {
    /**
     * Insertion-ordered map from Character to its code string; its keys are uppercase only, so
     * text must be uppercased before lookup.
     */
    public static final LinkedHashMap morseTable;

    static {
        Pair[] pairs = new Pair[]{new Pair('A', ".-"), new Pair('B', "-..."), new Pair('C', "-.-."), new Pair('D', "-.."), new Pair('E', "."), new Pair('F', "..-."), new Pair('G', "--."), new Pair('H', "...."), new Pair('I', ".."), new Pair('J', ".---"), new Pair('K', "-.-"), new Pair('L', ".-.."), new Pair('M', "--"), new Pair('N', "-."), new Pair('O', "---"), new Pair('P', ".--."), new Pair('Q', "--.-"), new Pair('R', ".-."), new Pair('S', "..."), new Pair('T', "-"), new Pair('U', "..-"), new Pair('V', "...-"), new Pair('W', ".--"), new Pair('X', "-..-"), new Pair('Y', "-.--"), new Pair('Z', "--.."), new Pair('0', "-----"), new Pair('1', ".----"), new Pair('2', "..---"), new Pair('3', "...--"), new Pair('4', "....-"), new Pair('5', "....."), new Pair('6', "-...."), new Pair('7', "--..."), new Pair('8', "---.."), new Pair('9', "----.")};
        // Capacity is sized for the 36 entries so the map is not rehashed while it fills.
        LinkedHashMap map = new LinkedHashMap<>(MapsKt.mapCapacity(36));
        MapsKt.toMap(pairs, map);
        morseTable = map;
    }

    // Keeps only characters that have a Morse code (and spaces), collapsing runs of spaces
    public static String sanitize(String text) {
        String upperCase = text.toUpperCase(Locale.ROOT);
        Intrinsics.checkNotNullExpressionValue(upperCase, "toUpperCase(...)");
        // Umlauts have no table entry, so they are expanded to two letters first; otherwise they
        // would be dropped, e.g. "Übung" becomes "UEBUNG".
        String replaced = StringsKt.replace(StringsKt.replace(StringsKt.replace(StringsKt.replace(upperCase, "Ä", "AE", false), "Ö", "OE", false), "Ü", "UE", false), "ẞ", "SS", false);
        StringBuilder sb = new StringBuilder();
        int length = replaced.length();
        for (int i = 0; i < length; i++) {
            char charAt = replaced.charAt(i);
            if (morseTable.containsKey(Character.valueOf(charAt)) || charAt == ' ') {
                sb.append(charAt);
            }
        }
        String sb2 = sb.toString();
        Pattern compile = Pattern.compile(" +");
        Intrinsics.checkNotNullExpressionValue(compile, "compile(...)");
        Intrinsics.checkNotNullParameter(sb2, "input");
        String replaceAll = compile.matcher(sb2).replaceAll(" ");
        Intrinsics.checkNotNullExpressionValue(replaceAll, "replaceAll(...)");
        // Runs of spaces collapse to one and the ends are trimmed, so "sos  !  hi " yields "SOS
        // HI".
        return StringsKt.trim(replaceAll).toString();
    }
}
