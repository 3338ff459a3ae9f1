/*
 * Deferred UI action, run through invoke, that does one of two things chosen by mode. Mode 0
 * shares a FamilyPlan from a FamilyActivity as plain text through a chooser, and any other mode
 * opens TopicActivity for a topic string from a MainActivity. The context and payload must have
 * the types the mode expects, or the casts throw ClassCastException.
 */
package app.ui;

import android.content.Intent;

import app.core.FamilyLinkCodec;
import app.core.FamilyPlan;
import app.valnolio.FamilyActivity;
import app.valnolio.MainActivity;
import app.valnolio.R;
import app.valnolio.TopicActivity;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;

public final class DeferredAction implements Function0 {
    public final BaseActivity context;
    public final Object payload;
    public final int mode;

    public DeferredAction(BaseActivity baseActivity, Object payload, int mode) {
        this.mode = mode;
        this.context = baseActivity;
        this.payload = payload;
    }

    @Override
    public final Object invoke() {
        Object object = this.payload;
        BaseActivity baseActivity = this.context;
        switch (this.mode) {
            case 0: {
                // share a family member as text with a link
                FamilyPlan familyPlan = (FamilyPlan) object;
                FamilyActivity familyActivity = (FamilyActivity) baseActivity;
                // The text is the titled display name, a blank line, the member description, a
                // blank line, the link label, a newline, then the share URL from FamilyLinkCodec.
                String text = familyActivity.getString(R.string.family_share_title, familyActivity.displayName(familyPlan)) + "\n\n"
                        + familyActivity.describeMember(familyPlan) + "\n\n" + familyActivity.getString(R.string.family_share_link)
                        + "\n" + FamilyLinkCodec.buildShareUrl(familyPlan);
                Intent intent = new Intent("android.intent.action.SEND").setType("text/plain")
                        .putExtra("android.intent.extra.TEXT", text)
                        .putExtra("android.intent.extra.SUBJECT", familyActivity.getString(R.string.tool_family));
                Intrinsics.checkNotNullExpressionValue(intent, "putExtra(...)");
                // If the chooser cannot be started, the exception is swallowed and the tap does
                // nothing.
                try {
                    Intent chooser = Intent.createChooser(intent, familyActivity.getString(R.string.family_share));
                    Intrinsics.checkNotNullExpressionValue(chooser, "createChooser(...)");
                    familyActivity.startActivity(chooser);
                } catch (Exception exception) {
                    // ignored
                }
                return Unit.INSTANCE;
            }
            default: {
                // Any mode other than 0 lands here, so the context must be a MainActivity and the
                // payload a non-null String.
                BaseActivity mainActivity = (MainActivity) baseActivity;
                Intrinsics.checkNotNullParameter(mainActivity, "ctx");
                String topic = (String) object;
                Intrinsics.checkNotNullParameter(topic, "topic");
                // TopicActivity receives the topic under the extra key "topic".
                Intent intent = new Intent(mainActivity, TopicActivity.class).putExtra("topic", topic);
                Intrinsics.checkNotNullExpressionValue(intent, "putExtra(...)");
                mainActivity.startActivity(intent);
                return Unit.INSTANCE;
            }
        }
    }
}
