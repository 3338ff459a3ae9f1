/*
 * Pairs one run of text with a bold flag, as parseInline produces; equality and hashing use both
 * values.
 */
package app.core;

import kotlin.jvm.internal.Intrinsics;

public final class InlineText {
    public final String text;
    public final boolean bold;

    public InlineText(String text, boolean bold) {
        Intrinsics.checkNotNullParameter(text, "text");
        this.text = text;
        this.bold = bold;
    }

    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof InlineText)) {
            return false;
        }
        InlineText other = (InlineText) obj;
        return Intrinsics.areEqual(this.text, other.text) && this.bold == other.bold;
    }

    public final int hashCode() {
        // 1231 and 1237 are the values Boolean.hashCode gives for true and false.
        return (this.text.hashCode() * 31) + (this.bold ? 1231 : 1237);
    }

    public final String toString() {
        return "Inline(text=" + this.text + ", bold=" + this.bold + ")";
    }
}
