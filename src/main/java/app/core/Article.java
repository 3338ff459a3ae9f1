/*
 * Immutable value holding one article's id, language, topic, ordering number, title, summary,
 * keywords, source list and body. Equality is field by field over all nine fields, with a hash
 * built from the same fields.
 */
package app.core;

import app.ui.ViewUtils;
import java.util.ArrayList;
import java.util.Objects;

public final class Article {
    public final String articleId, language, topic;
    public final int order;
    public final String title, summary, keywords;
    /**
     * Raw list compared through its own equals, so two articles whose sources differ only in order
     * are unequal.
     */
    public final ArrayList sources;
    public final String body;

    public Article(String articleId, String language, String topic, int order, String title, String summary, String keywords, ArrayList sources, String body) {
        this.articleId = articleId;
        this.language = language;
        this.topic = topic;
        this.order = order;
        this.title = title;
        this.summary = summary;
        this.keywords = keywords;
        this.sources = sources;
        this.body = body;
    }

    public final boolean equals(Object o) {
        if (this != o) {
            if (o instanceof Article) {
                Article other = (Article) o;
                // language and body go through Objects.equals and may be null on both sides; the
                // other reference fields are dereferenced directly on this instance.
                if (this.articleId.equals(other.articleId) && Objects.equals(this.language, other.language) && this.topic.equals(other.topic) && this.order == other.order && this.title.equals(other.title) && this.summary.equals(other.summary) && this.keywords.equals(other.keywords) && this.sources.equals(other.sources) && Objects.equals(this.body, other.body)) {
                    return true;
                }
            }
            return false;
        }
        return true;
    }

    public final int hashCode() {
        // Folds the fields in declaration order, multiplying by 31 at each step, so articles equal
        // under equals share a hash; order is added as a plain int before its multiply.
        return ((this.sources.hashCode() + ViewUtils.combineHash(this.keywords, ViewUtils.combineHash(this.summary, ViewUtils.combineHash(this.title, (ViewUtils.combineHash(this.topic, ViewUtils.combineHash(this.language, this.articleId.hashCode() * 31, 31), 31) + this.order) * 31, 31), 31), 31)) * 31) + this.body.hashCode();
    }

    public final String toString() {
        return "Article(id=" + this.articleId + ", lang=" + this.language + ", topic=" + this.topic + ", order=" + this.order + ", title=" + this.title + ", summary=" + this.summary + ", keywords=" + this.keywords + ", sources=" + this.sources + ", body=" + this.body + ")";
    }
}
