/*
 * Immutable value for one entry of a result list, with equals, hashCode and a debug string over
 * id, title and summary.
 */
package app.ui;

import kotlin.jvm.internal.Intrinsics;

/** One article as a row of a result list: id, title and summary. */
public final class ArticleRow {
    public final long id;
    public final String title;
    public final String summary;

    public ArticleRow(long id, String title, String summary) {
        this.id = id;
        this.title = title;
        this.summary = summary;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof ArticleRow)) {
            return false;
        }
        ArticleRow articleRow = (ArticleRow) obj;
        // Equality is checked field by field; title and summary use a null-safe comparison.
        if (this.id != articleRow.id) {
            return false;
        }
        if (!Intrinsics.areEqual(this.title, articleRow.title)) {
            return false;
        }
        return Intrinsics.areEqual(this.summary, articleRow.summary);
    }

    @Override
    public final int hashCode() {
        long id = this.id;
        // The hash is (title hash + id hash * 31) * 31 plus the summary hash. A null title counts
        // as 0, but summary must be non-null here because its hashCode is called directly.
        return this.summary.hashCode() + ViewUtils.combineHash(this.title, ((int) (id ^ (id >>> 32))) * 31, 31);
    }

    @Override
    public final String toString() {
        long id = this.id;
        String title = this.title;
        String summary = this.summary;
        StringBuilder sb = new StringBuilder("ArticleRow(id=");
        sb.append(id);
        sb.append(", title=");
        sb.append(title);
        sb.append(", summary=");
        sb.append(summary);
        sb.append(")");
        return sb.toString();
    }
}
