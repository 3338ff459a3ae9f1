/*
 * Unlocks the app with a code bound to this device. The screen shows AppUtils.deviceShortId, and a
 * code arrives by typing, through the paste tile, or as the "code" query parameter of an incoming
 * link. submitCode checks the code's signature against an embedded public key and the device id.
 * On success it stores the normalized code in the "unlock" preferences, and it reports one message
 * in statusView, resultView and a toast. Whenever AppUtils then reports a valid unlock, the task
 * is replaced by MainActivity.
 */
package app.valnolio;

import app.valnolio.support.AppUtils;

import app.core.DeviceCodeVerifier;

import app.ui.ActivityFinisher;
import app.ui.BaseActivity;
import app.ui.ClickAction;
import app.ui.UiHelper;
import app.ui.UnlockClickHandler;
import app.ui.ViewUtils;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.InputType;
import android.util.Base64;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

// Freischalten per Code, der an die Geräte-ID gebunden ist (Signaturprüfung).
public final class UnlockActivity extends BaseActivity {
    public static final int defaultFlag = 0;

    public TextView statusView;
    public TextView resultView;
    public EditText codeInput;

    @Override
    public final boolean isLockEnabled() {
        return false;
    }

    /**
     * Takes the raw text. normalizeCode decides emptiness, length and the stored form, while
     * verifySignature receives the raw code.
     */
    public final void submitCode(String code) {
        String message;
        if (DeviceCodeVerifier.normalizeCode(code).length() == 0) {
            message = getString(R.string.unlock_empty);
        } else {
            // Decoded on every submission. These bytes are the public key that the signature check
            // uses together with the device short id.
            byte[] decodedPublicKey = Base64.decode("MFkwEwYHKoZIzj0CAQYIKoZIzj0DAQcDQgAEB8cm1rgw7Bs/wb/gcMZHyEa7DgzWUIYppF3dphN51k+nnsPXlCI+xYT6OhZ8X1NDWVB46FzPez4AgZUVyl16kQ==", Base64.DEFAULT);
            if (DeviceCodeVerifier.verifySignature(decodedPublicKey, AppUtils.deviceShortId(this), code)) {
                // Only a verified code is persisted, in normalized form. apply updates the
                // in-memory preferences at once and writes to disk later.
                getSharedPreferences("unlock", MODE_PRIVATE).edit().putString("code", DeviceCodeVerifier.normalizeCode(code)).apply();
                AppUtils.cachedUnlocked = Boolean.TRUE;
                message = getString(R.string.unlock_ok);
            } else if (DeviceCodeVerifier.normalizeCode(code).length() < 100) {
                // Eigene Meldung für zu kurze Codes.
                message = getString(R.string.unlock_short);
            } else {
                // Reached for failed codes with 100 or more normalized characters, for example
                // 120. A failed 40-character code gets unlock_short instead.
                message = getString(R.string.unlock_wrong);
            }
        }

        // Read after the branch above and independent of it. A wrong code still leads on if
        // AppUtils already reports a valid unlock, and a just-verified code leads on only if
        // AppUtils counts it.
        boolean unlockCodeValid = AppUtils.isUnlockCodeValid(this);
        statusView.setText(message);
        resultView.setText(message);
        Toast.makeText(this, message, Toast.LENGTH_LONG).show();

        if (unlockCodeValid) {
            // NEW_TASK with CLEAR_TASK makes MainActivity the root of a fresh task, so Back cannot
            // return to this screen. finish ends this instance as well.
            Intent intentAddFlags = new Intent(this, MainActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intentAddFlags);
            finish();
        }
    }

    // Code aus einem Deep-Link (Query-Parameter "code") übernehmen.
    public final void handleIntent(Intent intent) {
        String code = null;
        // A null intent, missing data or a missing parameter leaves code null. Exceptions, such as
        // getQueryParameter on an opaque URI, are swallowed and also leave it null, so nothing is
        // submitted.
        try {
            Uri uriIntentData = intent != null ? intent.getData() : null;
            if (uriIntentData != null) {
                code = uriIntentData.getQueryParameter("code");
            }
        } catch (Exception ignored) {
        }
        if (code == null) return;
        // The field shows the linked code before it is submitted, so the user sees what was
        // checked.
        codeInput.setText(code);
        submitCode(code);
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.addView(UiHelper.createHeader(this, getString(R.string.unlock_title), new ActivityFinisher(14, this)));

        LinearLayout content = new LinearLayout(this);
        content.setOrientation(LinearLayout.VERTICAL);
        int pad = UiHelper.toPixels(this, 16);
        content.setPadding(pad, 0, pad, UiHelper.toPixels(this, 32));

        // Read once and used both for display and for the web tile's ClickAction.
        String deviceId = AppUtils.deviceShortId(this);

        statusView = UiHelper.createTextView(this, 19, R.color.accent, true);
        content.addView(statusView, UiHelper.matchWidthParams());

        TextView intro = UiHelper.createStyledText(UiHelper.instance, this, 18, R.color.text_dim, 8);
        intro.setText(getString(R.string.unlock_device));
        intro.setPadding(0, UiHelper.toPixels(this, 12), 0, 0);
        content.addView(intro);

        TextView deviceIdView = UiHelper.createStyledText(UiHelper.instance, this, 34, 0, 4);
        deviceIdView.setText(deviceId);
        // Selectable so the id can be copied out of the screen.
        deviceIdView.setTextIsSelectable(true);
        deviceIdView.setPadding(0, UiHelper.toPixels(this, 4), 0, ViewUtils.dpToPixels(deviceIdView, "getContext(...)", 12));
        content.addView(deviceIdView);

        TextView howto = UiHelper.createStyledText(UiHelper.instance, this, 18, R.color.text_dim, 8);
        howto.setText(getString(R.string.unlock_howto));
        howto.setLineSpacing(0, 1.15f);
        content.addView(howto);

        TextView web = UiHelper.instance.createTile(this, getString(R.string.unlock_web), new ClickAction(this, deviceId, 4));
        LinearLayout.LayoutParams webLp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, UiHelper.scaledPixels(this, 72));
        webLp.topMargin = UiHelper.toPixels(this, 16);
        content.addView(web, webLp);

        codeInput = new EditText(this);
        codeInput.setHint(getString(R.string.unlock_hint));
        codeInput.setTextSize(19);
        codeInput.setTextColor(UiHelper.getColor(this, R.color.text));
        codeInput.setHintTextColor(UiHelper.getColor(this, R.color.text_dim));
        codeInput.setBackgroundResource(R.drawable.search_field);
        int inPad = UiHelper.toPixels(this, 14);
        codeInput.setPadding(inPad, inPad, inPad, inPad);
        codeInput.setMinLines(3);
        // The no-suggestions flag stops the keyboard from proposing replacements while the code is
        // typed.
        codeInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
        LinearLayout.LayoutParams inputLp = UiHelper.matchWidthParams();
        inputLp.topMargin = UiHelper.toPixels(this, 16);
        content.addView(codeInput, inputLp);

        TextView paste = UiHelper.instance.createTile(this, getString(R.string.unlock_paste), new UnlockClickHandler(this, 0));
        LinearLayout.LayoutParams pasteLp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, UiHelper.scaledPixels(this, 64));
        pasteLp.topMargin = UiHelper.toPixels(this, 8);
        content.addView(paste, pasteLp);

        TextView submit = UiHelper.instance.createTile(this, getString(R.string.unlock_button), new UnlockClickHandler(this, 1));
        LinearLayout.LayoutParams submitLp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, UiHelper.scaledPixels(this, 72));
        submitLp.topMargin = UiHelper.toPixels(this, 8);
        content.addView(submit, submitLp);

        resultView = UiHelper.createTextView(this, 19, R.color.accent, true);
        resultView.setPadding(0, UiHelper.toPixels(this, 12), 0, 0);
        content.addView(resultView, UiHelper.matchWidthParams());

        TextView contact = UiHelper.createStyledText(UiHelper.instance, this, 17, R.color.text_dim, 8);
        contact.setText(getString(R.string.unlock_contact, "info@mail.example"));
        contact.setTextIsSelectable(true);
        contact.setPadding(0, UiHelper.toPixels(this, 24), 0, 0);
        content.addView(contact, UiHelper.matchWidthParams());

        ScrollView scroll = new ScrollView(this);
        UiHelper.disableOverScroll(scroll);
        scroll.addView(content);
        root.addView(scroll, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        setContentView(root);

        // The initial status reflects AppUtils.isUnlockCodeValid. A code carried by the intent
        // then overwrites it through submitCode.
        statusView.setText(getString(AppUtils.isUnlockCodeValid(this) ? R.string.unlock_done : R.string.unlock_not_yet));
        // Called last because handleIntent writes codeInput and submitCode writes both text views,
        // so all of them must exist by then.
        handleIntent(getIntent());
    }

    @Override
    public final void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Intents delivered to an already running instance take the same path as the launch
        // intent.
        handleIntent(intent);
    }
}
