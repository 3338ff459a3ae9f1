package app.core;

import app.valnolio.support.AppUtils;
import regex.PatternFlags;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.regex.Pattern;
import text.Pattern2;
import text.PrefixKt;
import text.RegexFlag;
import text.StringUtils;
import windowing.CollectionUtils;
import windowing.ListUtils;

/**
 * Muster zum Bereinigen von Artikel-HTML und Aufloesen relativer Verweise.
 */
public abstract class HtmlCleaner {

    /** Gemeinsame Regex-Optionen der Muster. */
    public static final Set<RegexFlag> regexFlags =
            AppUtils.setOfValues(new RegexFlag[]{RegexFlag.IGNORE_CASE, RegexFlag.DOT_MATCHES_ALL});

    public static final List<Pattern2> unwantedPatterns = ListUtils.listOf(new Pattern2[]{
            new Pattern2("", regexFlags),
            new Pattern2("<head\\b.*?</head>", regexFlags),
            new Pattern2("<script\\b.*?</script>", regexFlags),
            new Pattern2("<style\\b.*?</style>", regexFlags),
            new Pattern2("<noscript\\b.*?</noscript>", regexFlags),
            // Einzelnachweis-Marker (<sup class="...reference...">)
            new Pattern2("<sup\\b[^>]*class=\"[^\"]*reference[^\"]*\"[^>]*>.*?</sup>", regexFlags),
            // Bearbeiten-Links (class="mw-editsection")
            new Pattern2("<span\\b[^>]*class=\"[^\"]*mw-editsection[^\"]*\"[^>]*>.*?</span>", regexFlags),
            // per display:none ausgeblendete Elemente ohne gleichnamige verschachtelte Elemente
            new Pattern2("<(span|div|p|td|th|tr|table)\\b[^>]*display:\\s*none[^>]*>(?:(?!<\\1\\b).)*?</\\1>", regexFlags),
    });

    public static final Pattern2 cleanupPattern = new Pattern2("");

    // Bloecke fuer Abbildungen und Bilder
    public static final Pattern2 figurePattern =
            new Pattern2("<figure\\b.*?</figure>", regexFlags);
    public static final Pattern2 imagePattern = new Pattern2("<img\\b[^>]*>",
                    regexFlags);

    /**
     * Loest href relativ zu currentUrl zu einem normalisierten Pfad auf;
     * null bei leeren Verweisen, reinen Ankern und Verweisen, auf die das Muster zutrifft.
     */
    public static String resolveUrl(String currentUrl, String href) {
        if (href.length() != 0 && !PrefixKt.startsWith(href, "#")) {
            Pattern pattern = Pattern.compile("", PatternFlags.toFlags(2));
            if (!pattern.matcher(href).find()) {
                String href2 = StringUtils.substringBefore(href, '#', href);
                String href3 = StringUtils.substringBefore(href2, '?', href2);
                if (href3.length() != 0) {
                    String decoded = href3;
                    try {
                        decoded = URLDecoder.decode(PrefixKt.replace(href3, "+", ""), "UTF-8");
                    } catch (Exception e) {
                        // nicht dekodierbar: Verweis unveraendert verwenden
                    }

                    // relative Verweise beginnen bei currentUrl ohne dessen letzten Teil;
                    // leere Teile und "." entfallen, ".." entfernt den vorigen Teil
                    ArrayList parts;
                    if (PrefixKt.startsWith(decoded, "/")) {
                        parts = new ArrayList();
                    } else {
                        List currentSlugs = StringUtils.split(currentUrl, new char[]{}, 6);
                        int lastIndex = currentSlugs.size() - 1;
                        if (lastIndex < 0) {
                            lastIndex = 0;
                        }
                        List prevParts = CollectionUtils.take(currentSlugs, lastIndex);
                        parts = new ArrayList(prevParts);
                    }
                    Iterator targetIterator = StringUtils.split(decoded, new char[]{}, 6).iterator();
                    while (targetIterator.hasNext()) {
                        String next = (String) targetIterator.next();
                        switch (next.hashCode()) {
                            case 0:
                                if (next.equals("")) continue;
                                break;
                            case 46:
                                if (next.equals(".")) continue;
                                break;
                            case 1472:
                                if (next.equals("..")) {
                                    if (!parts.isEmpty()) {
                                        parts.remove(parts.size() - 1);
                                    }
                                    continue;
                                }
                                break;
                            default:
                                break;
                        }
                        parts.add(next);
                    }
                    return CollectionUtils.joinToString(parts, "/", null, 62);
                }
            }
        }
        return null;
    }
}
