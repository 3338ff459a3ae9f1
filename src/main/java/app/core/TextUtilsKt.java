/*
 * Normalizes text into lowercase ASCII words and builds search snippets. extractKeywords and
 * summarize both go through normalizeText, so a query's keywords and a text's words are compared
 * in the same folded form; summarize returns about 140 characters around the first matching word.
 * The two counters classify non-overlapping hits by whether a space precedes them.
 */
package app.core;

import java.text.Normalizer;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;
import kotlin.collections.CollectionsKt;
import kotlin.text.Regex;
import kotlin.text.StringsKt;
import kotlin.jvm.internal.Intrinsics;

public final class TextUtilsKt {
    /**
     * Despite the name, matches each run of characters outside lowercase a–z and 0–9;
     * normalizeText turns every such run into one space.
     */
    public static final Regex SPACE_PATTERN = new Regex("[^a-z0-9]+");

    public static int countMidWordMatches(String text, String word) {
        int index = StringsKt.indexOf(text, word, 0, false);
        int i = 0;
        while (index >= 0) {
            // Counts hits not at the start and not after a space; the search resumes after the
            // whole match, so "aaaa" holds two "aa" hits.
            if (index > 0 && text.charAt(index - 1) != ' ') {
                i++;
            }
            index = StringsKt.indexOf(text, word, word.length() + index, false);
        }
        return i;
    }

    public static int countWordStarts(String text, String word) {
        int index = StringsKt.indexOf(text, word, 0, false);
        int i = 0;
        while (index >= 0) {
            // The complement of countMidWordMatches: counts hits at index 0 or right after a
            // space, e.g. "ab cab ab" with "ab" gives 2.
            if (index == 0 || text.charAt(index - 1) == ' ') {
                i++;
            }
            index = StringsKt.indexOf(text, word, word.length() + index, false);
        }
        return i;
    }

    public static String normalizeText(String text) {
        Intrinsics.checkNotNullParameter(text, "input");
        String lowerCase = text.toLowerCase(Locale.ROOT);
        Intrinsics.checkNotNullExpressionValue(lowerCase, "toLowerCase(...)");
        // Umlauts are spelled out before decomposition; NFD alone would reduce "ä" to "a" and lose
        // the e.
        String replaced = StringsKt.replace(StringsKt.replace(StringsKt.replace(StringsKt.replace(lowerCase, "ä", "ae", false), "ö", "oe", false), "ü", "ue", false), "ß", "ss", false);

        String normalizedString = Normalizer.normalize(replaced, Normalizer.Form.NFD);
        StringBuilder sb = new StringBuilder(normalizedString.length());
        int length = normalizedString.length();
        for (int i = 0; i < length; i++) {
            char charAt = normalizedString.charAt(i);
            // Drop combining marks left over from the decomposition
            if (Character.getType(charAt) != Character.NON_SPACING_MARK) {
                sb.append(charAt);
            }
        }
        String sb2 = sb.toString();
        Intrinsics.checkNotNullExpressionValue(sb2, "toString(...)");
        // Example: " Größe: Café! " becomes "groesse cafe".
        return StringsKt.trim(SPACE_PATTERN.replace(sb2, " ")).toString();
    }

    public static String summarize(String text, List keywords) {
        String singleLine = StringsKt.replace(text, '\n', ' ', false);
        Pattern compile = Pattern.compile("\\s+");
        Intrinsics.checkNotNullExpressionValue(compile, "compile(...)");
        String replaceAll = compile.matcher(singleLine).replaceAll(" ");
        Intrinsics.checkNotNullExpressionValue(replaceAll, "replaceAll(...)");
        String trimmed = StringsKt.trim(replaceAll).toString();
        if (trimmed.length() <= 140) {
            return trimmed;
        }
        Iterable words = StringsKt.split(trimmed, new char[]{' '}, false, 0);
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
            // Words are normalized but keywords are not, so keywords should already be normalized;
            // an empty list never matches.
            if (!keywords.isEmpty()) {
                Iterator it2 = keywords.iterator();
                while (true) {
                    if (!it2.hasNext()) {
                        break;
                    }
                    String keyword = (String) it2.next();
                    Intrinsics.checkNotNullParameter(normalizedWord, "<this>");
                    Intrinsics.checkNotNullParameter(keyword, "other");
                    if (StringsKt.indexOf(normalizedWord, keyword, 0, false) >= 0) {
                        found = true;
                        break;
                    }
                }
            }
            if (found) {
                break;
            }
            // Words are separated by single spaces, so adding length plus one keeps matchOffset
            // equal to the word's start index in trimmed.
            matchOffset += word.length() + 1;
        }
        if (matchOffset < 0) {
            String substring = trimmed.substring(0, 140);
            Intrinsics.checkNotNullExpressionValue(substring, "substring(...)");
            // No match: keep the first 140 characters, cut back to the last space so no word is
            // split, and mark the cut.
            return StringsKt.substringBeforeLast(substring, ' ', substring).concat("…");
        }
        // Start a little before the match, preferably at a word boundary
        int start = matchOffset - 46;
        if (start < 0) {
            start = 0;
        }
        if (start > 0) {
            int spaceIndex = StringsKt.indexOf(trimmed, ' ', start, false);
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
        Intrinsics.checkNotNullExpressionValue(substring2, "substring(...)");
        // Ellipses mark text dropped at either end; the tail is cut back to the last space only
        // when text remains after end.
        String concat = end < trimmed.length() ? StringsKt.substringBeforeLast(substring2, ' ', substring2).concat("…") : substring2;
        return new StringBuilder().append(start > 0 ? "…" : "").append(concat).toString();
    }

    public static List extractKeywords(String text) {
        Iterable words = StringsKt.split(normalizeText(text), new char[]{' '}, false, 0);
        ArrayList arrayList = new ArrayList();
        for (Object obj : words) {
            if (((String) obj).length() >= 2) {
                arrayList.add(obj);
            }
        }
        // Words under two characters are dropped, duplicates are removed keeping first-seen order,
        // and at most eight are returned; empty input yields an empty list.
        return CollectionsKt.take(CollectionsKt.toList(new LinkedHashSet<>(arrayList)), 8);
    }
}
