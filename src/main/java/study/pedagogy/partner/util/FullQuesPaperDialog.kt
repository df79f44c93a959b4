/*
 * Shows a ready-made HTML page, such as the question paper, in a full-screen dialog with a title,
 * a WebView and a close button. showDialog constructs and shows the dialog. onCreate inflates the
 * layout, stretches the window to the screen, then lets init wire the views. A loading view covers
 * the content from the moment the page starts until it first becomes visible.
 */
package study.pedagogy.partner.util

import android.app.Dialog
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.appcompat.widget.AppCompatTextView
import kotlin.jvm.JvmStatic
import study.pedagogy.partner.R
import study.pedagogy.partner.ui.MyWebView
import study.pedagogy.partner.widget.ContentLoadingView

class FullQuesPaperDialog(context: Context, val title: String, private val htmlData: String) : Dialog(context, R.style.MyDialogStyle) {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_full_ques_paper)
        // The window is resized after setContentView so that the dialog fills the screen rather
        // than wrapping its content.
        window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        init()
    }

    private fun init() {
        // Hands the loading view the content frame it switches with while showing progress.
        findViewById<ContentLoadingView>(R.id.loadingView).setContentView(findViewById<FrameLayout>(R.id.contentView))
        findViewById<AppCompatTextView>(R.id.txtFullQuesPaperTitle).text = title

        findViewById<MyWebView>(R.id.webviewFullQuesPaper).apply {
            isVerticalScrollBarEnabled = false
            settings.javaScriptEnabled = true
            setBackgroundColor(Color.TRANSPARENT)
            setLayerType(View.LAYER_TYPE_HARDWARE, null)
            enableTextSelection(false)

            // The page is loaded from the htmlData string with no base URL, and decoded as UTF-8.
            loadDataWithBaseURL(null, htmlData, "text/html; charset=utf-8", "UTF-8", null)
        }

        // Progress is hidden at onPageCommitVisible, which fires when the new content first draws,
        // not when every resource has finished loading.
        findViewById<MyWebView>(R.id.webviewFullQuesPaper).webViewClient = object : WebViewClient() {
            override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                super.onPageStarted(view, url, favicon)
                findViewById<ContentLoadingView>(R.id.loadingView).showProgress(true, null)
            }

            override fun onPageCommitVisible(view: WebView?, url: String?) {
                super.onPageCommitVisible(view, url)
                findViewById<ContentLoadingView>(R.id.loadingView).hideProgress()
            }
        }

        findViewById<ImageView>(R.id.imgClose).setOnClickListener {
            dismiss()
        }
    }

    companion object {
        @JvmStatic
        fun showDialog(context: Context, title: String, htmlData: String): Dialog {
            val dialog = FullQuesPaperDialog(context, title, htmlData)
            dialog.show()
            return dialog
        }
    }
}
