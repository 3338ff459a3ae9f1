/*
 * Robolectric tests for the unlock screen and the licence gate, each starting from a cleared
 * cached licence state. A code can come from the field and button, from the clipboard, or from the
 * code query parameter of a view link, both at first start and through a new intent. Results are
 * checked through the result text, the unlock preferences and AppUtils. A sweep over the manifest
 * checks that every other activity hands over to the unlock screen while locked. A last test signs
 * a device id with a fresh EC key and calls DeviceCodeVerifier directly.
 */
package app.valnolio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import app.core.DeviceCodeVerifier;
import app.valnolio.support.AppUtils;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.security.spec.ECGenParameterSpec;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

/** The unlock screen and the licence check; every test here starts locked. */
@RunWith(RobolectricTestRunner.class)
public class UnlockTest {
    /**
     * Base-32 alphabet of digits and letters without I, L, O and U, where index 0 to 31 maps to
     * one symbol carrying 5 signature bits.
     */
    private static final String B32 = "0123456789ABCDEFGHJKMNPQRSTVWXYZ";
    private final Context ctx = RuntimeEnvironment.getApplication();

    @Before
    public void locked() {
        // cachedUnlocked is static and Ui.open sets it to true, so without this reset a test could
        // start already unlocked.
        AppUtils.cachedUnlocked = null;
    }

    private static ActivityController<UnlockActivity> unlock(String link) {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), UnlockActivity.class);
        // With a link, the screen gets ACTION_VIEW and the link as data, the same as a tapped
        // link; without one, it gets a plain intent.
        if (link != null) i.setAction(Intent.ACTION_VIEW).setData(Uri.parse(link));
        // setup runs create, start and resume, so a code in the link has already been handled when
        // this returns.
        return Robolectric.buildActivity(UnlockActivity.class, i).setup();
    }

    private String s(int id) {
        return ctx.getString(id);
    }

    @Test
    public void showsDeviceIdAndNotYetUnlocked() {
        UnlockActivity a = unlock(null).get();
        String id = AppUtils.deviceShortId(a);
        Ui.find(a, s(R.string.unlock_not_yet));
        assertEquals(id, Ui.find(a, id).getText().toString());
        // The id must be stable across calls, already in normalized form and at least 8 characters
        // long.
        assertEquals(id, AppUtils.deviceShortId(a));
        assertEquals(id, DeviceCodeVerifier.normalizeCode(id));
        assertTrue(id.length() >= 8);
    }

    @Test
    public void wrongCodesGiveTheirMessagesAndStayLocked() {
        UnlockActivity a = unlock(null).get();
        // Three failures with separate messages: empty input, a five-character code rated too
        // short, and a 103-character code of zeros long enough to be checked but not valid.
        String[][] cases = {{"", s(R.string.unlock_empty)}, {"ABC12", s(R.string.unlock_short)}, {"0".repeat(103), s(R.string.unlock_wrong)}};
        for (String[] c : cases) {
            a.codeInput.setText(c[0]);
            Ui.click(a, s(R.string.unlock_button));
            assertEquals(c[1], a.resultView.getText().toString());
        }
        assertFalse(a.isFinishing());
        assertEquals(null, shadowOf(a).getNextStartedActivity());
        // A failed code must leave nothing stored under code in the unlock preferences.
        assertFalse(a.getSharedPreferences("unlock", Context.MODE_PRIVATE).contains("code"));
        assertFalse(AppUtils.isUnlockCodeValid(a));
    }

    @Test
    public void pasteSubmitsTheClipboardText() {
        UnlockActivity a = unlock(null).get();
        ClipboardManager cm = (ClipboardManager) a.getSystemService(Context.CLIPBOARD_SERVICE);
        // The clip is lower case with a dash plus spaces and a newline; the field gets it trimmed
        // but otherwise unchanged, and at six characters it is too short.
        cm.setPrimaryClip(ClipData.newPlainText("code", "  ab-c12 \n"));
        Ui.click(a, s(R.string.unlock_paste));
        assertEquals("ab-c12", a.codeInput.getText().toString());
        assertEquals(s(R.string.unlock_short), a.resultView.getText().toString());
        // With an empty clipboard, paste reports that and leaves the previous field text in place.
        cm.clearPrimaryClip();
        Ui.click(a, s(R.string.unlock_paste));
        assertEquals(s(R.string.unlock_paste_empty), a.resultView.getText().toString());
        assertEquals("ab-c12", a.codeInput.getText().toString());
    }

    @Test
    public void linkWithCodeFillsTheFieldAndSubmits() {
        ActivityController<UnlockActivity> c = unlock("https://vendor.example/code?code=XY12");
        UnlockActivity a = c.get();
        assertEquals("XY12", a.codeInput.getText().toString());
        assertEquals(s(R.string.unlock_short), a.resultView.getText().toString());
        // A new intent on the open screen is handled again; 103 characters pass the length check
        // and fail as wrong.
        c.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("https://vendor.example/code?code=" + "Z".repeat(103))));
        assertEquals("Z".repeat(103), a.codeInput.getText().toString());
        assertEquals(s(R.string.unlock_wrong), a.resultView.getText().toString());
    }

    @Test
    public void getACodeOpensTheWebPageWithTheDeviceId() {
        UnlockActivity a = unlock(null).get();
        // Moves the looper one second ahead so that delayed work posted at start has run before
        // the click.
        ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
        Ui.click(a, s(R.string.unlock_web));
        Intent web = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, web.getAction());
        // The opened page must end with the device id as its geraet query parameter.
        assertTrue(web.getDataString(), web.getDataString().matches("https://.*\\?geraet=" + AppUtils.deviceShortId(a)));
    }

    @Test
    public void everyOtherScreenOpensTheUnlockScreenWhileLocked() throws Exception {
        // Flag 1 is PackageManager.GET_ACTIVITIES, so activities lists every activity declared in
        // the manifest.
        for (ActivityInfo info : ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 1).activities) {
            if (info.name.equals(UnlockActivity.class.getName())) continue;
            Class<? extends Activity> cls = Class.forName(info.name).asSubclass(Activity.class);
            Activity a = Robolectric.buildActivity(cls, new Intent(ctx, cls)).setup().get();
            Intent next = shadowOf(a).getNextStartedActivity();
            // Each screen must start the unlock screen, finish itself and leave cachedUnlocked
            // null, so a locked state is not cached as false.
            assertEquals(info.name, UnlockActivity.class.getName(), next.getComponent().getClassName());
            assertTrue(info.name, a.isFinishing());
            assertEquals(null, AppUtils.cachedUnlocked);
        }
    }

    @Test
    public void verifierAcceptsOnlyASignedCodeForThisDevice() throws Exception {
        KeyPairGenerator gen = KeyPairGenerator.getInstance("EC");
        gen.initialize(new ECGenParameterSpec("secp256r1"));
        // A fresh P-256 key pair whose public key is handed to the verifier directly.
        KeyPair keys = gen.generateKeyPair();
        // The message prefix is taken from the verifier's own class file.
        byte[] cls = DeviceCodeVerifier.class.getResourceAsStream("DeviceCodeVerifier.class").readAllBytes();
        // ISO-8859-1 maps each byte to one char, so the regex can find the first lowercase word
        // followed by :v1: in the raw class bytes.
        Matcher prefix = Pattern.compile("[a-z]+:v1:").matcher(new String(cls, StandardCharsets.ISO_8859_1));
        assertTrue(prefix.find());
        // P1363 format gives a fixed 64-byte r-then-s signature for P-256 instead of DER.
        Signature sig = Signature.getInstance("SHA256withECDSAinP1363Format");
        sig.initSign(keys.getPrivate());
        sig.update((prefix.group() + "AB12CD34EF").getBytes(StandardCharsets.UTF_8));
        StringBuilder code = new StringBuilder();
        // Packs bytes high bit first into 5-bit symbols: each byte adds 8 pending bits, and while
        // 5 or more are pending the top 5 are emitted. With a first byte of 0xFF, bits goes to 8,
        // symbol 31 is emitted, and 3 bits remain; only the low pending bits of buf are ever read.
        int buf = 0, bits = 0;
        for (byte b : sig.sign()) {
            buf = buf << 8 | (b & 255);
            for (bits += 8; bits >= 5; ) code.append(B32.charAt(buf >> (bits -= 5) & 31));
        }
        // 64 bytes are 512 bits, or 102 symbols with 2 bits left; those 2 bits are shifted up by 3
        // and zero-padded into a 103rd symbol.
        code.append(B32.charAt(buf << (5 - bits) & 31));
        byte[] pub = keys.getPublic().getEncoded();
        // Lower case and dashes in the id, and lower case in the code, must still verify, so the
        // verifier normalizes both inputs.
        assertTrue(DeviceCodeVerifier.verifySignature(pub, "ab12-cd34-ef", code.toString().toLowerCase()));
        // A different last id character must fail.
        assertFalse(DeviceCodeVerifier.verifySignature(pub, "AB12CD34EE", code.toString()));
        // Swapping symbol 40 between 0 and 1 flips one signature bit, which must make verification
        // fail.
        code.setCharAt(40, code.charAt(40) == '0' ? '1' : '0');
        assertFalse(DeviceCodeVerifier.verifySignature(pub, "AB12CD34EF", code.toString()));
    }
}
