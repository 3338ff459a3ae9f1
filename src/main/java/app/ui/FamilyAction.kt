/*
 * Runs one of five family-screen actions on the host FamilyActivity, chosen by kind: finish the
 * screen, open the editor, start a camera capture, import a link from the clipboard, or build a
 * printable HTML page. Each call reads fresh state from the activity, the clipboard or AppUtils
 * storage, and it keeps nothing between calls. The print branch builds the whole page in a
 * StringBuilder, may embed a QR image of the own plan's share link, and hands the result to an
 * offscreen WebView whose client is FamilyPrintClient.
 */
package app.ui

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.provider.MediaStore
import android.util.Base64
import android.webkit.WebView
import app.core.FamilyLinkCodec
import app.valnolio.FamilyActivity
import app.valnolio.FamilyEditActivity
import app.valnolio.PhotoProvider
import app.valnolio.R
import app.valnolio.support.AppUtils
import java.io.ByteArrayOutputStream
import java.io.File

/**
 * kind is fixed at construction, and any value other than 0 to 3 selects the print branch.
 */
class FamilyAction(val activity: FamilyActivity, val kind: Int) : () -> Any? {

    override fun invoke(): Any? {
        return when (kind) {
            0 -> activity.finish()

            1 -> activity.startActivity(Intent(activity, FamilyEditActivity::class.java))

            2 -> {
                // Nothing happens while wasRecentlyResumed() returns true.
                if (!activity.wasRecentlyResumed()) {
                    val uri = PhotoProvider.CONTENT_URI
                    // Removes any earlier qr-foto.jpg from the cache directory before a new
                    // capture starts.
                    File(activity.cacheDir, "qr-foto.jpg").delete()
                    val cam = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
                            .putExtra(MediaStore.EXTRA_OUTPUT, uri)
                            .addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION
                                    or Intent.FLAG_GRANT_READ_URI_PERMISSION)
                    // The URI is set in clipData as well as in the extra, so the grant flags above
                    // also cover it and the camera app may write to the provider URI.
                    cam.clipData = ClipData.newRawUri("", uri)
                    try {
                        // If the capture cannot start, for example because no app handles
                        // ACTION_IMAGE_CAPTURE, the no-camera toast is shown. The result comes
                        // back to the activity under request code 31.
                        activity.startActivityForResult(cam, 31)
                    } catch (e: Exception) {
                        activity.showToast(R.string.magnifier_no_camera)
                    }
                }
                Unit
            }

            3 -> {
                val pasteManager = activity.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                var pasteClip = pasteManager.primaryClip
                // A clip with no items is handled like no clip at all, so getItemAt(0) is never
                // called on an empty clip.
                if (pasteClip != null && pasteClip.itemCount <= 0) pasteClip = null
                val text = pasteClip?.getItemAt(0)?.coerceToText(activity)?.toString()
                // Null, empty and whitespace-only text all show the empty-paste toast. Any other
                // text goes to importFromLink unchanged.
                if (text.isNullOrBlank()) {
                    activity.showToast(R.string.family_paste_empty)
                } else {
                    activity.importFromLink(text)
                }
                Unit
            }

            // Print the own plan and all other stored plans as HTML
            else -> {
                val ownPlan = AppUtils.readOwnFamilyPlan(activity)
                // The own plan comes first when it is not blank, then the other stored plans in
                // the order AppUtils returns them. If neither exists, the empty toast is shown and
                // no page is built.
                val plans = (if (ownPlan.isBlank()) emptyList() else listOf(ownPlan)) +
                        AppUtils.readOtherFamilyPlans(activity)
                if (plans.isEmpty()) {
                    activity.showToast(R.string.family_print_empty)
                } else {
                    val sb = StringBuilder()
                    sb.append("<html><head><meta charset='utf-8'><style>")
                    sb.append("body{font-family:sans-serif;font-size:12pt}")
                    sb.append("h1{font-size:18pt}h2{font-size:14pt;margin:18px 0 4px}")
                    sb.append(".dim{color:#555}img{width:45mm;height:45mm}")
                    sb.append("</style></head><body><h1>")
                    val title = activity.getString(R.string.tool_family)
                    sb.append(FamilyActivity.escapeHtml(title)).append("</h1>")
                    for (p in plans) {
                        sb.append("<h2>").append(FamilyActivity.escapeHtml(activity.displayName(p))).append("</h2>")
                        sb.append("<div class='dim'>").append(FamilyActivity.escapeHtml(
                                activity.getString(R.string.family_as_of, FamilyActivity.formatDate(p.updated))))
                        sb.append("</div><p>").append(FamilyActivity.escapeHtml(activity.describeMember(p)))
                        sb.append("</p>")
                    }
                    if (!ownPlan.isBlank()) {
                        try {
                            val png = ByteArrayOutputStream()
                            // The QR code encodes the own plan's share URL at size 600 and is
                            // written as PNG. The quality value 100 has no effect on PNG output.
                            AppUtils.buildQrCode(FamilyLinkCodec.buildShareUrl(ownPlan), 600)
                                    .compress(Bitmap.CompressFormat.PNG, 100, png)
                            sb.append("<p><img src='data:image/png;base64,")
                            // NO_WRAP keeps the base64 on one line, so the data URI in the src
                            // attribute stays unbroken. If any step in this block throws, the page
                            // is produced without the QR block.
                            sb.append(Base64.encodeToString(png.toByteArray(), Base64.NO_WRAP))
                            sb.append("'><br><span class='dim'>")
                            sb.append(FamilyActivity.escapeHtml(activity.getString(R.string.family_qr_hint)))
                            sb.append("</span></p>")
                        } catch (e: Exception) { }
                    }
                    sb.append("</body></html>")

                    val web = WebView(activity)
                    web.webViewClient = FamilyPrintClient(activity)
                    web.loadDataWithBaseURL(null, sb.toString(), "text/html", "utf-8", null)
                }
                Unit
            }
        }
    }
}
