package app.ui;

import android.content.Context;
import android.widget.TextView;

public abstract class ViewUtils {
    /**
     * Returns UiHelper.toPixels for i in the view's context. str is only handed to u.c_2.d
     * together with that context.
     */
    public static int resolveColor(TextView view, String str, int i) {
        Context context = view.getContext();
        u.c_2.d(context, str);
        return UiHelper.toPixels(context, i);
    }

    /** One step of a field-wise hash: (hash of the string + previous) times the multiplier. */
    public static int optInt(String str, int previous, int multiplier) {
        return (str.hashCode() + previous) * multiplier;
    }

    public static boolean isNotNull(Object obj) {
        return obj != null;
    }
}
