/*
 * Wraps MarkdownParser.isBulletLine as a Kotlin Function1, so that parseMarkdown can pass it to
 * parseListBlock as the test for whether a trimmed line starts a bullet item. The parser it holds
 * is not used when the function is called; that parser and the owner from getOwner only feed
 * equals, while hashCode uses the owner alone.
 */
package app.core;

import java.io.Serializable;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Reflection;
import kotlin.reflect.KDeclarationContainer;

public final class BulletCheckRef implements Function1, Serializable {
    public transient BulletCheckRef reflected;
    public final MarkdownParser parser;
    public final boolean topLevel;
    public final int flags;

    /**
     * This constructor fixes topLevel to false and flags to 0, so getOwner resolves to the
     * MarkdownParser class and not to a package.
     */
    public BulletCheckRef(MarkdownParser markdownParser) {
        this.parser = markdownParser;
        this.topLevel = false;
        this.flags = 0;
    }

    /**
     * A non-String argument fails the cast, and a null fails the not-null check before
     * isBulletLine runs.
     */
    public final Object invoke(Object obj) {
        String p0 = (String) obj;
        Intrinsics.checkNotNullParameter(p0, "p0");
        return MarkdownParser.isBulletLine(p0);
    }

    public final KDeclarationContainer getOwner() {
        if (this.topLevel) {
            return Reflection.getOrCreateKotlinPackage(MarkdownParser.class);
        }
        return Reflection.getOrCreateKotlinClass(MarkdownParser.class);
    }

    public final boolean equals(Object obj) {
        if (obj != this) {
            if (obj instanceof BulletCheckRef) {
                BulletCheckRef other = (BulletCheckRef) obj;
                if (this.flags == other.flags && this.parser.equals(other.parser) && getOwner().equals(other.getOwner())) {
                    return true;
                }
            } else if (obj instanceof BulletCheckRef) {
                BulletCheckRef reflected = this.reflected;
                if (reflected == null) {
                    this.reflected = this;
                    reflected = this;
                }
                return obj.equals(reflected);
            }
            return false;
        }
        return true;
    }

    public final int hashCode() {
        return (getOwner().hashCode() * 31 - 703899956) * 31 - 1192570185;
    }

    /**
     * When reflected is unset or points to this object, the fixed text below is returned; any
     * other object in that field gets the call delegated to it.
     */
    public final String toString() {
        BulletCheckRef reflected = this.reflected;
        if (reflected == null) {
            this.reflected = this;
            reflected = this;
        }
        if (reflected != this) {
            return reflected.toString();
        }
        return "function isBullet (Kotlin reflection is not available)";
    }
}
