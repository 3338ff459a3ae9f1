package app.core;

import java.text.Normalizer;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;

public final class TextUtilsKt {
    public static final z.f_2 SPACE_PATTERN = new z.f_2("");

    public static int countMidWordMatches(String text, String word) {
        int index = z.h_2.f0(text, word, 0, 6);
        int i = 0;
        while (index >= 0) {
            if (index > 0 && text.charAt(index - 1) != ' ') {
                i++;
            }
            index = z.h_2.f0(text, word, word.length() + index, 4);
        }
        return i;
    }

    public static int countWordStarts(String text, String word) {
        int index = z.h_2.f0(text, word, 0, 6);
        int i = 0;
        while (index >= 0) {
            if (index == 0 || text.charAt(index - 1) == ' ') {
                i++;
            }
            index = z.h_2.f0(text, word, word.length() + index, 4);
        }
        return i;
    }

    public static String normalizeText(String text) {
        u.c_2.e(text, "input");
        String lowerCase = text.toLowerCase(Locale.ROOT);
        u.c_2.d(lowerCase, "toLowerCase(...)");
        String replaced = z.p_2.b0(z.p_2.b0(z.p_2.b0(z.p_2.b0(lowerCase, "", ""), "", ""), "", ""), "", "ss");

        Normalizer.Form NFD = Normalizer.Form.NFD;
        String normalizedString = Normalizer.normalize(replaced, NFD);
        StringBuilder sb = new StringBuilder(normalizedString.length());
        int length = normalizedString.length();
        for (int i = 0; i < length; i++) {
            char charAt = normalizedString.charAt(i);
            // Drop combining marks left over from the decomposition
            if (Character.getType(charAt) != 6) {
                sb.append(charAt);
            }
        }
        String sb2 = sb.toString();
        u.c_2.d(sb2, "toString(...)");
        return z.h_2.u0(SPACE_PATTERN.b(sb2, " ")).toString();
    }

    public static String summarize(String text, List keywords) {
        String singleLine = z.p_2.a0(text, '\n', ' ');
        Pattern compile = Pattern.compile("");
        u.c_2.d(compile, "compile(...)");
        String replaceAll = compile.matcher(singleLine).replaceAll(" ");
        u.c_2.d(replaceAll, "replaceAll(...)");
        String trimmed = z.h_2.u0(replaceAll).toString();
        if (trimmed.length() <= 140) {
            return trimmed;
        }
        Iterable words = z.h_2.o0(trimmed, new char[]{}, 6);
        int matchOffset = 0;
        Iterator it = words.iterator();
        // Find the offset of the first word containing one of the keywords
        while (true) {
            if (!it.hasNext()) {
                matchOffset = -1;
                break;
            }
            String word = (String) it.next();
            String normalizedWord = normalizeText(word);
            boolean found = false;
            if (!keywords.isEmpty()) {
                Iterator it2 = keywords.iterator();
                while (true) {
                    if (!it2.hasNext()) {
                        break;
                    }
                    String keyword = (String) it2.next();
                    u.c_2.e(normalizedWord, "<this>");
                    u.c_2.e(keyword, "other");
                    if (z.h_2.f0(normalizedWord, keyword, 0, 2) >= 0) {
                        found = true;
                        break;
                    }
                }
            }
            if (found) {
                break;
            }
            matchOffset += word.length() + 1;
        }
        if (matchOffset < 0) {
            String substring = trimmed.substring(0, 140);
            u.c_2.d(substring, "substring(...)");
            return z.h_2.s0(substring).concat("");
        }
        // Start a little before the match, preferably at a word boundary
        int start = matchOffset - 46;
        if (start < 0) {
            start = 0;
        }
        if (start > 0) {
            int spaceIndex = z.h_2.g0(trimmed, ' ', start, 4);
            if (spaceIndex < 0 || spaceIndex > matchOffset) {
                start = matchOffset;
            } else {
                start = spaceIndex + 1;
            }
        }
        int end = 140 + start;
        int length = trimmed.length();
        if (end > length) {
            end = length;
        }
        String substring2 = trimmed.substring(start, end);
        u.c_2.d(substring2, "substring(...)");
        String concat = end < trimmed.length() ? z.h_2.s0(substring2).concat("") : substring2;
        return new StringBuilder().append(start > 0 ? "" : "").append(concat).toString();
    }

    public static List extractKeywords(String text) {
        Iterable words = z.h_2.o0(normalizeText(text), new char[]{}, 6);
        ArrayList arrayList = new ArrayList();
        for (Object obj : words) {
            if (((String) obj).length() >= 2) {
                arrayList.add(obj);
            }
        }
        return k.g_2.d0(k.g_2.e0(new LinkedHashSet<>(arrayList)), 8);
    }
}
