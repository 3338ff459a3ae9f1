/*
 * Kotlin one-argument callback that steps the article text size. It ignores its argument, calls
 * changeTextSize on the held ArticleActivity, then returns Unit.
 */
package app.ui;

import android.view.View;

import app.valnolio.ArticleActivity;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public final class ArticleStepAction implements Function1 {
    public final int kind;
    public final ArticleActivity activity;

    public ArticleStepAction(ArticleActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final Object invoke(Object o) {
        final ArticleActivity target = this.activity;
        int action = this.kind;
        View view = (View) o;
        // Kind 0 passes -2, and every other kind passes +2, so any nonzero kind enlarges the text.
        switch (action) {
            case 0: {
                target.changeTextSize(-2);
                return Unit.INSTANCE;
            }
            default: {
                target.changeTextSize(2);
                return Unit.INSTANCE;
            }
        }
    }
}
