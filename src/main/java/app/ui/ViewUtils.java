package app.ui;

import android.content.Context;
import android.widget.TextView;
import kotlin.jvm.internal.Intrinsics;

public abstract class ViewUtils {
    /**
     * Returns UiHelper.toPixels for dp in the view's context. str is only handed to Intrinsics.checkNotNullExpressionValue
     * together with that context.
     */
    public static int dpToPixels(TextView view, String str, int dp) {
        Context context = view.getContext();
        Intrinsics.checkNotNullExpressionValue(context, str);
        return UiHelper.toPixels(context, dp);
    }

    /** One step of a field-wise hash: (hash of the string, 0 if null, + previous) times the multiplier. */
    public static int combineHash(String str, int previous, int multiplier) {
        return ((str == null ? 0 : str.hashCode()) + previous) * multiplier;
    }

    public static boolean isNotNull(Object obj) {
        return obj != null;
    }
}
