/*
 * Turns markdown-like text into a list of blocks. parseMarkdown walks the lines once and, for each
 * non-blank line, takes the first match among image, heading, warning or note quote, checklist,
 * bullet list, numbered list and paragraph. A multi-line block consumes its own lines and leaves
 * the index on the line that ended it. parseListBlock serves both list kinds through the item test
 * and marker-strip functions passed to it, and parseInline splits each block's text into plain and
 * bold runs.
 */
package app.core;

import app.ui.SetupCallback;
import java.util.ArrayList;
import java.util.List;
import java.util.NoSuchElementException;
import kotlin.Pair;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.MatchResult;
import kotlin.text.Regex;
import kotlin.text.StringsKt;

public final class MarkdownParser {
    public static final MarkdownParser INSTANCE = new MarkdownParser();
    /**
     * Matches one to three digits, then '.' or ')', then whitespace at the start of the line: "12)
     * x" matches, but "1000. x" and "3.x" do not.
     */
    public static final Regex orderedItemPattern = new Regex("^\\d{1,3}[.)]\\s+");
    /**
     * Matches an image that fills the whole line; group 1 is the alt text and group 2 the target,
     * which cannot contain spaces or ')'. For example, "![Map](a.png)" gives alt "Map" and target
     * "a.png".
     */
    public static final Regex imagePattern = new Regex("^!\\[([^\\]]*)]\\(([^)\\s]+)\\)$");

    /**
     * Reads items from index i until a blank line, or until a line that neither starts a new item
     * nor is indented under one. Returns the parsed items with the index of the first unconsumed
     * line. For example, "- a", "  b", "- c", "" read from 0 give items "a b" and "c" with index
     * 3.
     */
    public static Pair parseListBlock(List list, int i, Function1 isItem, Function1 stripMarker) {
        ArrayList items = new ArrayList();
        int index = i;
        while (index < list.size()) {
            String line = (String) list.get(index);
            String lineTrim = StringsKt.trim(line).toString();
            if (lineTrim.length() == 0) {
                break;
            }
            // Task lines are excluded, so a checklist line never joins a list even when isItem
            // accepts it.
            if (((Boolean) isItem.invoke(lineTrim)).booleanValue() && !isTaskLine(lineTrim)) {
                items.add(new StringBuilder(StringsKt.trim((String) stripMarker.invoke(lineTrim)).toString()));
            } else {
                // An indented line continues the previous item.
                if (!StringsKt.startsWith(line, " ", false) || items.isEmpty()) {
                    break;
                }
                if (items.isEmpty()) {
                    throw new NoSuchElementException("List is empty.");
                }
                ((StringBuilder) items.get(items.size() - 1)).append(' ').append(lineTrim);
            }
            index++;
        }
        ArrayList parsedItems = new ArrayList(CollectionsKt.collectionSizeOrDefault(items, 10));
        for (StringBuilder sb : (ArrayList<StringBuilder>) items) {
            String string = sb.toString();
            Intrinsics.checkNotNullExpressionValue(string, "toString(...)");
            parsedItems.add(parseInline(string));
        }
        return new Pair(parsedItems, Integer.valueOf(index));
    }

    /**
     * Scans for pairs of "**": text before an opener is plain and text between a pair is bold.
     * Anything after the last complete pair, including an unmatched "**", stays plain. For
     * example, "a **b** c" gives "a " plain, "b" bold and " c" plain, while "x **y" gives one
     * plain run. Empty runs, as in "****", add nothing.
     */
    public static ArrayList parseInline(String text) {
        Intrinsics.checkNotNullParameter(text, "text");
        ArrayList parts = new ArrayList();
        int i = 0;
        while (i < text.length()) {
            int open = StringsKt.indexOf(text, "**", i, false);
            if (open < 0) {
                break;
            }
            int boldStart = open + 2;
            int close = StringsKt.indexOf(text, "**", boldStart, false);
            if (close < 0) {
                break;
            }
            if (open > i) {
                String plain = text.substring(i, open);
                Intrinsics.checkNotNullExpressionValue(plain, "substring(...)");
                parts.add(new InlineText(plain, false));
            }
            if (close > boldStart) {
                String bold = text.substring(boldStart, close);
                Intrinsics.checkNotNullExpressionValue(bold, "substring(...)");
                parts.add(new InlineText(bold, true));
            }
            i = close + 2;
        }
        if (i < text.length()) {
            String rest = text.substring(i);
            Intrinsics.checkNotNullExpressionValue(rest, "substring(...)");
            parts.add(new InlineText(rest, false));
        }
        return parts;
    }

    /**
     * The marker must be followed by a space, so "-x" is not a bullet, and any task line is
     * rejected.
     */
    public static boolean isBulletLine(String line) {
        return (StringsKt.startsWith(line, "- ", false) || StringsKt.startsWith(line, "* ", false)) && !isTaskLine(line);
    }

    /**
     * Only a "- " marker counts, followed by a box holding a space, x or X and then a trailing
     * space; "* [ ] " is not a task.
     */
    public static boolean isTaskLine(String line) {
        return StringsKt.startsWith(line, "- [ ] ", false) || StringsKt.startsWith(line, "- [x] ", false) || StringsKt.startsWith(line, "- [X] ", false);
    }

    public static String plainText(List list) {
        return CollectionsKt.joinToString(list, "", "", "", -1, "...", (kotlin.jvm.functions.Function1) new SetupCallback(23));
    }

    public final ArrayList<Block> parseMarkdown(String source) {
        Intrinsics.checkNotNullParameter(source, "source");
        ArrayList blocks = new ArrayList();
        // CRLF pairs are turned into \n before the text is split on \n.
        List lines = StringsKt.split(StringsKt.replace(source, "\r\n", "\n", false), new char[]{'\n'}, false, 0);
        int i = 0;
        while (i < lines.size()) {
            String lineTrim = StringsKt.trimStart(StringsKt.trimEnd((String) lines.get(i)).toString()).toString();
            if (lineTrim.length() != 0) {
                Regex imageRegex = imagePattern;
                if (imageRegex.toPattern().matcher(lineTrim).matches()) {
                    MatchResult matchEntire = imageRegex.matchEntire(lineTrim);
                    Intrinsics.checkNotNull(matchEntire);
                    blocks.add(new Image(matchEntire.getGroupValues().get(2), StringsKt.trim(matchEntire.getGroupValues().get(1)).toString()));
                } else if (StringsKt.startsWith(lineTrim, "#", false)) {
                    // hashes counts the leading '#' characters; -1 marks a line made only of '#',
                    // which is then given its full length. The level is capped at 3: "####Title"
                    // gives level 3 with text "Title", and "#" alone gives level 1 with empty
                    // text.
                    int length = lineTrim.length();
                    int hashes = 0;
                    while (true) {
                        if (hashes >= length) {
                            hashes = -1;
                            break;
                        }
                        if (lineTrim.charAt(hashes) != '#') {
                            break;
                        }
                        hashes++;
                    }
                    if (hashes == -1) {
                        hashes = lineTrim.length();
                    }
                    int level = Math.min(hashes, 3);
                    String headingText = StringsKt.trimStart(lineTrim, '#');
                    blocks.add(new Heading(level, parseInline(StringsKt.trim(headingText).toString())));
                } else {
                    // Quotes are tested before lists; "!>" is a separate prefix, since it does not
                    // start with ">".
                    if (!StringsKt.startsWith(lineTrim, "!>", false) && !StringsKt.startsWith(lineTrim, ">", false)) {
                        if (StringsKt.startsWith(lineTrim, "- [ ] ", false) || StringsKt.startsWith(lineTrim, "- [x] ", false) || StringsKt.startsWith(lineTrim, "- [X] ", false)) {
                            ArrayList tasks = new ArrayList();
                            while (i < lines.size()) {
                                String taskLine = StringsKt.trim((String) lines.get(i)).toString();
                                if (!isTaskLine(taskLine)) {
                                    break;
                                }
                                // Drops five characters of the six-character marker; the space
                                // that remains is removed by the trim below.
                                String taskText = StringsKt.trim((String) lines.get(i)).toString().substring(5);
                                Intrinsics.checkNotNullExpressionValue(taskText, "substring(...)");
                                tasks.add(parseInline(StringsKt.trim(taskText).toString()));
                                i++;
                            }
                            blocks.add(new Checklist(tasks));
                            // Each multi-line branch ends with i on the first line it did not use;
                            // stepping back one lets the i++ at the end of the loop land on that
                            // line instead of skipping it.
                            i--;
                        } else if (isBulletLine(lineTrim)) {
                            Pair bulletBlock = parseListBlock(lines, i, new BulletCheckRef(this), new SetupCallback(16));
                            i = ((Number) bulletBlock.getSecond()).intValue();
                            blocks.add(new BulletList((List) bulletBlock.getFirst()));
                            i--;
                        } else {
                            Regex orderedRegex = orderedItemPattern;
                            // With the ^ anchor, find only tests the start of the line.
                            if (!orderedRegex.toPattern().matcher(lineTrim).find()) {
                                ArrayList paragraphLines = new ArrayList();
                                while (i < lines.size()) {
                                    String paragraphLine = StringsKt.trim((String) lines.get(i)).toString();
                                    // A paragraph ends at a blank line or at any line that would
                                    // start another block, so it never swallows a following
                                    // heading, quote, image or list; its lines are joined with
                                    // single spaces.
                                    if (paragraphLine.length() == 0 || StringsKt.startsWith(paragraphLine, "#", false) || StringsKt.startsWith(paragraphLine, ">", false)) {
                                        break;
                                    }
                                    if (imageRegex.toPattern().matcher(paragraphLine).matches()) {
                                        break;
                                    }
                                    if (StringsKt.startsWith(paragraphLine, "!>", false)) {
                                        break;
                                    }
                                    if (isBulletLine(paragraphLine) || isTaskLine(paragraphLine)) {
                                        break;
                                    }
                                    if (orderedRegex.toPattern().matcher(paragraphLine).find()) {
                                        break;
                                    }
                                    paragraphLines.add(paragraphLine);
                                    i++;
                                }
                                blocks.add(new Paragraph(parseInline(CollectionsKt.joinToString(paragraphLines, " ", "", "", -1, "...", null))));
                                i--;
                            } else {
                                Pair numberedBlock = parseListBlock(lines, i, new SetupCallback(17), new SetupCallback(18));
                                i = ((Number) numberedBlock.getSecond()).intValue();
                                blocks.add(new NumberedList((List) numberedBlock.getFirst()));
                                i--;
                            }
                        }
                    } else {
                        // Only lines with the same prefix extend the block, so a ">" run stops at
                        // a "!>" line and the reverse; the joined text becomes a Warning for "!>"
                        // and a Note for ">".
                        String prefix = StringsKt.startsWith(lineTrim, "!>", false) ? "!>" : ">";
                        ArrayList quoteLines = new ArrayList();
                        while (i < lines.size()) {
                            String quoteLine = StringsKt.trim((String) lines.get(i)).toString();
                            if (!StringsKt.startsWith(quoteLine, prefix, false)) {
                                break;
                            }
                            quoteLines.add(StringsKt.trim(StringsKt.removePrefix(quoteLine, prefix)).toString());
                            i++;
                        }
                        ArrayList quoteInline = parseInline(StringsKt.trim(CollectionsKt.joinToString(quoteLines, " ", "", "", -1, "...", null)).toString());
                        blocks.add(StringsKt.startsWith(lineTrim, "!>", false) ? new Warning(quoteInline) : new Note(quoteInline));
                        i--;
                    }
                }
            }
            i++;
        }
        return blocks;
    }
}
