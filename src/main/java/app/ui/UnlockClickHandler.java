/*
 * Click callback for the unlock screen; mode picks the action. Mode 0 reads the first clipboard
 * item as text, puts it trimmed into the code field and submits it, or shows a paste-empty message
 * when there is nothing usable. Any other mode submits whatever the code field currently holds.
 */
package app.ui;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import app.valnolio.R;
import app.valnolio.UnlockActivity;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

public final class UnlockClickHandler implements Function1 {
    public final UnlockActivity activity;
    public final int mode;

    public UnlockClickHandler(UnlockActivity unlockActivity, int n) {
        this.mode = n;
        this.activity = unlockActivity;
    }

    @Override
    public final Object invoke(Object object) {
        UnlockActivity unlockActivity = this.activity;
        View view = (View) object;
        switch (this.mode) {
            case 0: {
                // paste the clipboard text and submit it
                Intrinsics.checkNotNullParameter(view, "it");
                // The service is used only if it really is a ClipboardManager; anything else falls
                // to the no-clipboard path.
                Object systemService = unlockActivity.getSystemService("clipboard");
                ClipboardManager manager = systemService instanceof ClipboardManager ? (ClipboardManager) systemService : null;
                String clipText;
                if (manager != null) {
                    try {
                        ClipData clip = manager.getPrimaryClip();
                        if (clip != null) {
                            // A clip with no items is handled like a missing clip.
                            if (clip.getItemCount() <= 0) {
                                clip = null;
                            }
                            ClipData.Item item;
                            CharSequence sequence;
                            if (clip != null && (item = clip.getItemAt(0)) != null
                                    && (sequence = item.coerceToText(unlockActivity)) != null) {
                                clipText = sequence.toString();
                            } else {
                                clipText = null;
                            }
                        } else {
                            clipText = null;
                        }
                    } catch (Exception exception) {
                        clipText = null;
                    }
                } else {
                    clipText = null;
                }
                // Blank text such as "   " is treated like no text and shows the paste-empty
                // message.
                if (clipText != null && !StringsKt.isBlank(clipText)) {
                    TextView input = unlockActivity.codeInput;
                    if (input == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("input");
                        throw null;
                    }
                    input.setText(StringsKt.trim(clipText).toString());
                    // The field shows the trimmed text, while submitCode receives the clipboard
                    // text as read; for " AB12\n" the field shows "AB12".
                    unlockActivity.submitCode(clipText);
                } else {
                    TextView result = unlockActivity.resultView;
                    if (result == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("result");
                        throw null;
                    }
                    result.setText(unlockActivity.getString(R.string.unlock_paste_empty));
                }
                return Unit.INSTANCE;
            }
            default: {
                Intrinsics.checkNotNullParameter(view, "it");
                EditText input = unlockActivity.codeInput;
                if (input == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("input");
                    throw null;
                }
                // Submits the field's text as it stands, including an empty string.
                unlockActivity.submitCode(input.getText().toString());
                return Unit.INSTANCE;
            }
        }
    }
}
