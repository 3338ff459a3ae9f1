/*
 * Lookup table indexed by ChangeType ordinal that FamilyDialogClickListener uses to pick its
 * import message.
 */
package app.ui;

import app.core.ChangeType;

// maps ChangeType ordinals to the import message cases
public abstract class ChangeTypeSwitchMap {
    public static final int[] $SwitchMap$app$core$ChangeType;

    static {
        // Sized to the number of ChangeType constants; ordinals 0 to 3 get case numbers 1 to 4,
        // and any other slot stays 0.
        int[] cases = new int[ChangeType.values().length];
        try {
            cases[0] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            cases[1] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            cases[2] = 3;
        } catch (NoSuchFieldError e) {}
        try {
            cases[3] = 4;
        } catch (NoSuchFieldError e) {}
        $SwitchMap$app$core$ChangeType = cases;
    }
}
