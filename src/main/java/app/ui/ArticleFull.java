/*
 * Immutable value for one article row as read from the database, with the sources already split
 * into a list; equals, hashCode and the debug string all cover every field.
 */
package app.ui;

import java.util.ArrayList;

/** One article completely, with its full content. */
public final class ArticleFull {
    public final long id;
    public final String topic;
    public final String title;
    public final String summary;
    public final String body;
    public final ArrayList sources;

    public ArticleFull(long id, String topic, String title, String summary, String body, ArrayList sources) {
        this.id = id;
        this.topic = topic;
        this.title = title;
        this.summary = summary;
        this.body = body;
        this.sources = sources;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof ArticleFull)) {
            return false;
        }
        ArticleFull articleFull = (ArticleFull) obj;
        // Compares all six fields; the four strings use equals, so they must be non-null here, and
        // sources compare element by element in list order.
        return this.id == articleFull.id && this.topic.equals(articleFull.topic) && this.title.equals(articleFull.title) && this.summary.equals(articleFull.summary) && this.body.equals(articleFull.body) && this.sources.equals(articleFull.sources);
    }

    @Override
    public final int hashCode() {
        long id = this.id;
        // Folds the id and the four strings from left to right, each step adding the next string
        // hash and multiplying by 31, then adds the sources hash. For id 1 the seed is (1 ^ 0) *
        // 31 = 31, then (topic hash + 31) * 31, and so on; objects equal by equals get the same
        // value.
        return this.sources.hashCode() + ViewUtils.combineHash(this.body, ViewUtils.combineHash(this.summary, ViewUtils.combineHash(this.title, ViewUtils.combineHash(this.topic, ((int) (id ^ (id >>> 32))) * 31, 31), 31), 31), 31);
    }

    @Override
    public final String toString() {
        long id = this.id;
        String topic = this.topic;
        String title = this.title;
        String summary = this.summary;
        String body = this.body;
        ArrayList sources = this.sources;
        // Gives ArticleFull(id=..., topic=..., title=..., summary=..., body=..., sources=[...]),
        // with the list in its own toString form.
        StringBuilder sb = new StringBuilder("ArticleFull(id=");
        sb.append(id);
        sb.append(", topic=");
        sb.append(topic);
        sb.append(", title=");
        sb.append(title);
        sb.append(", summary=");
        sb.append(summary);
        sb.append(", body=");
        sb.append(body);
        sb.append(", sources=");
        sb.append(sources);
        sb.append(")");
        return sb.toString();
    }
}
