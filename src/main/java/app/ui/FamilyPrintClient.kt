/*
 * Once the WebView finishes loading a page, sends its print adapter to the system PrintManager,
 * using the tool_family string as the job name.
 */
package app.ui

import android.content.Context
import android.print.PrintManager
import android.webkit.WebView
import android.webkit.WebViewClient
import app.valnolio.FamilyActivity
import app.valnolio.R

class FamilyPrintClient(val activity: FamilyActivity) : WebViewClient() {
    override fun onPageFinished(view: WebView, url: String?) {
        val context = activity
        val printManager = context.getSystemService(Context.PRINT_SERVICE) as PrintManager
        // Any exception from starting the print job is swallowed, so a failed print leaves the
        // page shown without an error.
        try {
            printManager.print(
                context.getString(R.string.tool_family),
                view.createPrintDocumentAdapter(context.getString(R.string.tool_family)),
                null,
            )
        } catch (e: Exception) {
        }
    }
}
