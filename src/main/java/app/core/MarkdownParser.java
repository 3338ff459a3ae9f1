package app.core;

import app.ui.SetupCallback;
import entries.AppEntry;
import functions.Callback;
import java.util.ArrayList;
import java.util.List;
import java.util.NoSuchElementException;
import match.MatchOutcome;
import runtime.Intrinsics;
import text.MatchGroups;
import text.RegexPattern;
import text.StringOps;
import text.StringUtils;
import windowing.CollectionUtils;
import windowing.ListsKt;

/**
 * Line-based parser for a small markdown subset: images, headings, notes (">"), warnings ("!>"),
 * checklists, bullet lists, numbered lists and paragraphs.
 */
public final class MarkdownParser {
    public static final MarkdownParser INSTANCE = new MarkdownParser();
    /**
     * One to three digits followed by "." or ")" and whitespace. "1000. x" does not match.
     */
    public static final RegexPattern orderedItemPattern = new RegexPattern("^\\d{1,3}[.)]\\s+");
    /**
     * The whole line must be ![alt](url), and the url may not contain spaces or ")". Group 1 is
     * the alt text and group 2 the url.
     */
    public static final RegexPattern imagePattern = new RegexPattern("^!\\[([^\\]]*)]\\(([^)\\s]+)\\)$");

    /**
     * Starts at line i and stops at a blank line or at a non-item line that is not indented.
     * Returns the parsed items and the index of the first line not consumed. Task lines never
     * start an item.
     */
    public static AppEntry access$parseListBlock(List list, int i, Callback isItem, Callback stripMarker) {
        ArrayList items = new ArrayList();
        int index = i;
        while (index < list.size()) {
            String line = (String) list.get(index);
            String lineTrim = StringUtils.trim(line).toString();
            if (lineTrim.length() == 0) {
                break;
            }
            if (((Boolean) isItem.invoke(lineTrim)).booleanValue() && !isTaskLine(lineTrim)) {
                items.add(new StringBuilder(StringUtils.trim((String) stripMarker.invoke(lineTrim)).toString()));
            } else {
                // An indented line continues the previous item.
                if (!StringOps.startsWith(line, " ") || items.isEmpty()) {
                    break;
                }
                if (items.isEmpty()) {
                    throw new NoSuchElementException("List is empty.");
                }
                ((StringBuilder) items.get(items.size() - 1)).append(' ').append(lineTrim);
            }
            index++;
        }
        ArrayList parsedItems = new ArrayList(CollectionUtils.collectionSize(items));
        for (StringBuilder sb : (ArrayList<StringBuilder>) items) {
            String string = sb.toString();
            Intrinsics.checkNotNullExpressionValue(string, "toString(...)");
            parsedItems.add(parseInline(string));
        }
        return new AppEntry(parsedItems, Integer.valueOf(index));
    }

    /**
     * Splits text on pairs of "**". An unpaired "**" stays in the trailing plain text, and "****"
     * yields nothing. Example: "a **b** c" gives plain "a ", bold "b", plain " c".
     */
    public static ArrayList parseInline(String text) {
        Intrinsics.checkNotNullParameter(text, "text");
        ArrayList parts = new ArrayList();
        int i = 0;
        while (i < text.length()) {
            int open = StringUtils.indexOf(text, "**", i, 4);
            if (open < 0) {
                break;
            }
            int boldStart = open + 2;
            int close = StringUtils.indexOf(text, "**", boldStart, 4);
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
     * The marker must be followed by a space, so "-x" is not a bullet. Task lines are excluded.
     */
    public static boolean isBulletLine(String line) {
        return (StringOps.startsWith(line, "- ") || StringOps.startsWith(line, "* ")) && !isTaskLine(line);
    }

    public static boolean isTaskLine(String line) {
        return StringOps.startsWith(line, "- [ ] ") || StringOps.startsWith(line, "- [x] ") || StringOps.startsWith(line, "- [X] ");
    }

    public static String joinLines(List list) {
        return ListsKt.joinToString(list, "", new SetupCallback(23), 30);
    }

    /**
     * Each branch leaves i on the last line it consumed, and the shared i++ at the bottom steps
     * past it. That is why every branch that loops ends with i--.
     */
    public final ArrayList parseMarkdown(String source) {
        Intrinsics.checkNotNullParameter(source, "source");
        ArrayList blocks = new ArrayList();
        List lines = StringUtils.split(StringOps.replace(source, "\r\n", "\n"), new char[]{'\n'}, 6);
        int i = 0;
        while (i < lines.size()) {
            String lineTrim = StringUtils.trimStart(StringUtils.trimEnd((String) lines.get(i)).toString()).toString();
            if (lineTrim.length() != 0) {
                RegexPattern imageRegex = imagePattern;
                imageRegex.getClass();
                // Tested before anything else so that a lone image line never becomes a paragraph.
                if (imageRegex.nativePattern.matcher(lineTrim).matches()) {
                    MatchOutcome matchEntire = RegexPattern.matchEntire(imageRegex, lineTrim);
                    Intrinsics.checkNotNull(matchEntire);
                    blocks.add(new Image((String) ((MatchGroups) matchEntire.getGroupValues()).get(2), StringUtils.trim((String) ((MatchGroups) matchEntire.getGroupValues()).get(1)).toString()));
                } else if (StringOps.startsWith(lineTrim, "#")) {
                    int length = lineTrim.length();
                    int hashes = 0;
                    while (true) {
                        // hashes is set to -1 when the line is all '#', and is then replaced by
                        // the full length.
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
                    // Capped at 3, and no space is needed after the marks: "#####Title" gives a
                    // level-3 heading "Title".
                    int level = Math.min(hashes, 3);
                    String headingText = StringUtils.trimLeading(lineTrim, '#');
                    blocks.add(new Heading(level, parseInline(StringUtils.trim(headingText).toString())));
                } else {
                    if (!StringOps.startsWith(lineTrim, "!>") && !StringOps.startsWith(lineTrim, ">")) {
                        if (StringOps.startsWith(lineTrim, "- [ ] ") || StringOps.startsWith(lineTrim, "- [x] ") || StringOps.startsWith(lineTrim, "- [X] ")) {
                            ArrayList tasks = new ArrayList();
                            while (i < lines.size()) {
                                String taskLine = StringUtils.trim((String) lines.get(i)).toString();
                                if (!isTaskLine(taskLine)) {
                                    break;
                                }
                                // Drops the five-character "- [ ]" or "- [x]" marker. Only the
                                // text is kept, not the checked state.
                                String taskText = StringUtils.trim((String) lines.get(i)).toString().substring(5);
                                Intrinsics.checkNotNullExpressionValue(taskText, "substring(...)");
                                tasks.add(parseInline(StringUtils.trim(taskText).toString()));
                                i++;
                            }
                            blocks.add(new Checklist(tasks));
                            i--;
                        } else if (isBulletLine(lineTrim)) {
                            AppEntry bulletBlock = access$parseListBlock(lines, i, new BulletCheckRef(this), new SetupCallback(16));
                            i = ((Number) bulletBlock.index).intValue();
                            blocks.add(new BulletList((List) bulletBlock.items));
                            i--;
                        } else {
                            RegexPattern orderedRegex = orderedItemPattern;
                            orderedRegex.getClass();
                            // The pattern is anchored with ^, so find() succeeds only when the
                            // line starts with a number marker.
                            if (!orderedRegex.nativePattern.matcher(lineTrim).find()) {
                                ArrayList paragraphLines = new ArrayList();
                                while (i < lines.size()) {
                                    String paragraphLine = StringUtils.trim((String) lines.get(i)).toString();
                                    // A paragraph ends at any line that would start another kind
                                    // of block.
                                    if (paragraphLine.length() == 0 || StringOps.startsWith(paragraphLine, "#") || StringOps.startsWith(paragraphLine, ">")) {
                                        break;
                                    }
                                    imageRegex.getClass();
                                    if (imageRegex.nativePattern.matcher(paragraphLine).matches()) {
                                        break;
                                    }
                                    if (StringOps.startsWith(paragraphLine, "!>")) {
                                        break;
                                    }
                                    if (isBulletLine(paragraphLine)) {
                                        break;
                                    }
                                    orderedRegex.getClass();
                                    if (orderedRegex.nativePattern.matcher(paragraphLine).find()) {
                                        break;
                                    }
                                    paragraphLines.add(paragraphLine);
                                    i++;
                                }
                                // Paragraph lines are joined with single spaces before inline
                                // parsing.
                                blocks.add(new Paragraph(parseInline(ListsKt.joinToString(paragraphLines, " ", null, 62))));
                                i--;
                            } else {
                                AppEntry numberedBlock = access$parseListBlock(lines, i, new SetupCallback(17), new SetupCallback(18));
                                i = ((Number) numberedBlock.index).intValue();
                                blocks.add(new NumberedList((List) numberedBlock.items));
                                i--;
                            }
                        }
                    } else {
                        // A quote block takes consecutive lines with the same prefix, so a ">"
                        // line ends a "!>" block and the reverse.
                        String prefix = StringOps.startsWith(lineTrim, "!>") ? "!>" : ">";
                        ArrayList quoteLines = new ArrayList();
                        while (i < lines.size()) {
                            String quoteLine = StringUtils.trim((String) lines.get(i)).toString();
                            if (!StringOps.startsWith(quoteLine, prefix)) {
                                break;
                            }
                            quoteLines.add(StringUtils.trim(StringUtils.removePrefix(quoteLine, prefix)).toString());
                            i++;
                        }
                        ArrayList quoteInline = parseInline(StringUtils.trim(ListsKt.joinToString(quoteLines, " ", null, 62)).toString());
                        blocks.add(StringOps.startsWith(lineTrim, "!>") ? new Warning(quoteInline) : new Note(quoteInline));
                        i--;
                    }
                }
            }
            i++;
        }
        return blocks;
    }
}
