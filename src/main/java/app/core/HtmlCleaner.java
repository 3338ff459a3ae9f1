/*
 * Holds shared regular expressions for stripping unwanted markup from article HTML, plus a
 * stateless resolver that turns a link into a normalized slash-joined path relative to the current
 * page. The patterns are built once at class load with case-insensitive, dot-matches-newline
 * options. resolveUrl returns null for links it does not resolve.
 */
package app.core;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.regex.Pattern;
import kotlin.collections.CollectionsKt;
import kotlin.collections.SetsKt;
import kotlin.text.Regex;
import kotlin.text.RegexOption;
import kotlin.text.StringsKt;

/**
 * Muster zum Bereinigen von Artikel-HTML und Aufloesen relativer Verweise.
 */
public abstract class HtmlCleaner {

    /** Gemeinsame Regex-Optionen der Muster. */
    public static final Set<RegexOption> regexFlags =
            SetsKt.setOf(new RegexOption[]{RegexOption.IGNORE_CASE, RegexOption.DOT_MATCHES_ALL});

    /**
     * Each pattern is lazy and stops at the first closing tag or comment end, so two script
     * elements in a row match separately. The display:none entry only spans content with no
     * opening tag of the same name, so a hidden element around a nested one of its kind is not
     * matched.
     */
    public static final List<Regex> unwantedPatterns = CollectionsKt.listOf(new Regex[]{
            new Regex("<!--.*?-->", regexFlags),
            new Regex("<head\\b.*?</head>", regexFlags),
            new Regex("<script\\b.*?</script>", regexFlags),
            new Regex("<style\\b.*?</style>", regexFlags),
            new Regex("<noscript\\b.*?</noscript>", regexFlags),
            // Einzelnachweis-Marker (<sup class="...reference...">)
            new Regex("<sup\\b[^>]*class=\"[^\"]*reference[^\"]*\"[^>]*>.*?</sup>", regexFlags),
            // Bearbeiten-Links (class="mw-editsection")
            new Regex("<span\\b[^>]*class=\"[^\"]*mw-editsection[^\"]*\"[^>]*>.*?</span>", regexFlags),
            // per display:none ausgeblendete Elemente ohne gleichnamige verschachtelte Elemente
            new Regex("<(span|div|p|td|th|tr|table)\\b[^>]*display:\\s*none[^>]*>(?:(?!<\\1\\b).)*?</\\1>", regexFlags),
    });

    public static final Regex cleanupPattern = new Regex("");

    // Bloecke fuer Abbildungen und Bilder
    public static final Regex figurePattern =
            new Regex("<figure\\b.*?</figure>", regexFlags);
    /**
     * Takes a single img tag up to its first closing bracket; no closing tag is looked for.
     */
    public static final Regex imagePattern = new Regex("<img\\b[^>]*>",
                    regexFlags);

    /**
     * Loest href relativ zu currentUrl zu einem normalisierten Pfad auf;
     * null bei leeren Verweisen, reinen Ankern und Verweisen, auf die das Muster zutrifft.
     */
    public static String resolveUrl(String currentUrl, String href) {
        if (href.length() != 0 && !StringsKt.startsWith(href, "#", false)) {
            // Links starting with a URI scheme such as http: or mailto:, or with //, give null.
            Pattern pattern = Pattern.compile("^([a-z][a-z0-9+.-]*:|//)", Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE);
            if (!pattern.matcher(href).find()) {
                // The fragment is cut first, then the query, e.g. ../d?x#y becomes ../d; a link
                // like ?q ends empty and gives null.
                String href2 = StringsKt.substringBefore(href, '#', href);
                String href3 = StringsKt.substringBefore(href2, '?', href2);
                if (href3.length() != 0) {
                    String decoded = href3;
                    try {
                        // Plus signs are escaped first so URLDecoder keeps them as literal plus
                        // rather than spaces.
                        decoded = URLDecoder.decode(StringsKt.replace(href3, "+", "%2B", false), "UTF-8");
                    } catch (Exception e) {
                        // nicht dekodierbar: Verweis unveraendert verwenden
                    }

                    // relative Verweise beginnen bei currentUrl ohne dessen letzten Teil;
                    // leere Teile und "." entfallen, ".." entfernt den vorigen Teil
                    ArrayList parts;
                    if (StringsKt.startsWith(decoded, "/", false)) {
                        // A leading slash resolves from the root and ignores the current page.
                        parts = new ArrayList();
                    } else {
                        // e.g. current page a/b/c gives base parts [a, b]; a page without slashes
                        // gives an empty base.
                        List currentSlugs = StringsKt.split(currentUrl, new char[]{'/'}, false, 0);
                        int lastIndex = currentSlugs.size() - 1;
                        if (lastIndex < 0) {
                            lastIndex = 0;
                        }
                        List prevParts = CollectionsKt.take(currentSlugs, lastIndex);
                        parts = new ArrayList(prevParts);
                    }
                    Iterator targetIterator = StringsKt.split(decoded, new char[]{'/'}, false, 0).iterator();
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
                                // Excess .. at the root is dropped silently; e.g. base [a, b] with
                                // ../d pops b and yields a/d.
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
                    // The result has no leading slash even for root-relative links: /x/./y gives
                    // x/y.
                    return CollectionsKt.joinToString(parts, "/", "", "", -1, "...", null);
                }
            }
        }
        return null;
    }
}
