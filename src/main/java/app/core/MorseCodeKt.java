package app.core;

import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.regex.Pattern;

public abstract class MorseCodeKt {
    public static final LinkedHashMap morseTable;

    static {
        j.b_2[] pairs = new j.b_2[]{new j.b_2('A', ".-"), new j.b_2('B', "-..."), new j.b_2('C', "-.-."), new j.b_2('D', "-.."), new j.b_2('E', "."), new j.b_2('F', "..-."), new j.b_2('G', "--."), new j.b_2('H', "...."), new j.b_2('I', ".."), new j.b_2('J', ".---"), new j.b_2('K', "-.-"), new j.b_2('L', ".-.."), new j.b_2('M', "--"), new j.b_2('N', "-."), new j.b_2('O', "---"), new j.b_2('P', ".--."), new j.b_2('Q', "--.-"), new j.b_2('R', ".-."), new j.b_2('S', "..."), new j.b_2('T', "-"), new j.b_2('U', "..-"), new j.b_2('V', "...-"), new j.b_2('W', ".--"), new j.b_2('X', "-..-"), new j.b_2('Y', "-.--"), new j.b_2('Z', "--.."), new j.b_2('0', "-----"), new j.b_2('1', ".----"), new j.b_2('2', "..---"), new j.b_2('3', "...--"), new j.b_2('4', "....-"), new j.b_2('5', "....."), new j.b_2('6', "-...."), new j.b_2('7', "--..."), new j.b_2('8', "---.."), new j.b_2('9', "----.")};
        LinkedHashMap map = new LinkedHashMap<>(k.r.X(36));
        k.r.Z(pairs, map);
        morseTable = map;
    }

    // Keeps only characters that have a Morse code (and spaces), collapsing runs of spaces
    public static String sanitize(String text) {
        String upperCase = text.toUpperCase(Locale.ROOT);
        u.c_2.d(upperCase, "toUpperCase(...)");
        String replaced = z.p_2.b0(z.p_2.b0(z.p_2.b0(z.p_2.b0(upperCase, "", ""), "", ""), "", ""), "", "SS");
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
        u.c_2.d(compile, "compile(...)");
        u.c_2.e(sb2, "input");
        String replaceAll = compile.matcher(sb2).replaceAll(" ");
        u.c_2.d(replaceAll, "replaceAll(...)");
        return z.h_2.u0(replaceAll).toString();
    }
}
