/*
 * Immutable value holding one search result (id, title, topic, snippet and score), with
 * field-by-field equality, a matching hash and a readable string form.
 */
package app.ui;

import kotlin.jvm.internal.Intrinsics;

public final class Hit {
    public final long hitId;
    public final String snippet;
    public final int score;
    public final String title;
    public final String topic;

    public Hit(long hitId, String title, String topic, String snippet, int score) {
        // Only snippet is checked for null; title and topic may be null, and equals compares them
        // with Intrinsics.areEqual, which accepts nulls on either side.
        Intrinsics.checkNotNullParameter(snippet, "snippet");
        this.hitId = hitId;
        this.title = title;
        this.topic = topic;
        this.snippet = snippet;
        this.score = score;
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof Hit)) {
            return false;
        }
        Hit hit = (Hit) other;
        return this.hitId == hit.hitId && Intrinsics.areEqual(this.title, hit.title) && Intrinsics.areEqual(this.topic, hit.topic) && Intrinsics.areEqual(this.snippet, hit.snippet) && this.score == hit.score;
    }

    @Override
    public final int hashCode() {
        long j = this.hitId;
        // The 64-bit id is folded to an int by XORing its high and low halves and multiplied by
        // 31. Title, topic and snippet are then chained in through ViewUtils.combineHash with 31,
        // and score is added last.
        return this.score + ViewUtils.combineHash(this.snippet, ViewUtils.combineHash(this.topic, ViewUtils.combineHash(this.title, ((int) (j ^ (j >>> 32))) * 31, 31), 31), 31);
    }

    @Override
    public final String toString() {
        return "Hit(id=" + hitId + ", title=" + title + ", topic=" + topic + ", snippet=" + snippet + ", score=" + score + ")";
    }
}
