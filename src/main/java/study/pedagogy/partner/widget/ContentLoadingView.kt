/*
 * A FrameLayout that inflates an overlay layout into itself and switches an optional outside
 * content view between four states: loading, error, no data and content shown. Each state method
 * flips the same child views through animateView, which ignores nulls. Because of that, the
 * content view hides or shows only after setContentView has been called. The retry button forwards
 * clicks to the callback from setRetryListener and does nothing until one is set. isLoading reads
 * the progress view, so it reflects whichever state method ran last.
 */
package study.pedagogy.partner.widget

import android.content.Context
import android.text.SpannableString
import android.text.TextUtils
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import androidx.annotation.DrawableRes
import androidx.annotation.Keep
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import com.bumptech.glide.Glide
import com.google.android.material.button.MaterialButton
import study.pedagogy.partner.R
import study.pedagogy.partner.util.setVisibility

class ContentLoadingView : FrameLayout {

    /**
     * Not a child of this layout; only its visibility is changed. While it is null, state calls
     * affect only the overlay.
     */
    private var mContentView: View? = null

    //Holds custom layout view to display error messages, loading progress etc.
    private val loadingView: View by lazy {
        // With attachToRoot true, inflate returns the root, so loadingView is this view itself.
        // Each findViewById call searches the inflated children.
        LayoutInflater.from(context).inflate(R.layout.content_loading_view, this, true)
    }

    /**
     * Read lazily from resources and used as the default retry button label.
     */
    private val retryText: String by lazy {
        context.getString(R.string.btnRetry)
    }

    private var retryCallback: RetryCallback? = null

    /**
     * Every constructor calls init, so the overlay is inflated and wired whichever constructor the
     * layout inflater uses.
     */
    constructor(context: Context) : super(context) {
        init()
    }

    constructor(context: Context, attrs: AttributeSet?) : super(
        context,
        attrs
    ) {
        init()
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        init()
    }

    constructor(
        context: Context, attrs: AttributeSet?, defStyleAttr: Int,
        defStyleRes: Int
    ) : super(context, attrs, defStyleAttr, defStyleRes) {
        init()
    }


    /**
     * The first access to loadingView here triggers the inflation. Glide.with(this) ties the GIF
     * load to this view's lifecycle.
     */
    private fun init() {
        //Retry button notifies the registered callback
        loadingView.findViewById<MaterialButton>(R.id.btnRetry).setOnClickListener {
            retryCallback?.onRetry()
        }

        Glide.with(this).asGif().load(R.raw.owl_white_bg).into(loadingView.findViewById<AppCompatImageView>(R.id.imgLoading))
    }

    fun setRetryListener(retryCallback: RetryCallback) {
        this.retryCallback = retryCallback
    }

    /*
    Sets the external content view that is hidden while loading, error or no data is shown
     */
    fun setContentView(view: View?) {
        mContentView = view
    }

    /**
     * Changes only the text, not its visibility. Null or empty text becomes "Please wait".
     */
    fun changeLoadingText(message: String?) {
        loadingView.findViewById<AppCompatTextView>(R.id.txtLoading).text =
            if (TextUtils.isEmpty(message)) "Please wait" else message
    }

    /*
    Set visibility of loading progress and show or hide content view
     */
    fun showProgress(show: Boolean) {
        // A null message hides the text line while loading.
        showProgress(show, null)
    }

    /**
     * The message is ignored when show is false.
     */
    fun hideProgress() {
        showProgress(false, "")
    }

    /**
     * Always makes this container visible and hides imgBlank first. Loading hides the content and
     * retry button, and shows text only for a non-empty message. Not loading shows the content and
     * hides every overlay child.
     */
    fun showProgress(show: Boolean, message: String?) {
        animateView(this, true)
        animateView(loadingView.findViewById<AppCompatImageView>(R.id.imgBlank), false)

        if (show) {
            animateView(mContentView, false)
            animateView(loadingView.findViewById<View>(R.id.loadingProgress), true)
            animateView(loadingView.findViewById<MaterialButton>(R.id.btnRetry), false)

            if (TextUtils.isEmpty(message)) {
                animateView(loadingView.findViewById<AppCompatTextView>(R.id.txtLoading), false)
            } else {
                animateView(loadingView.findViewById<AppCompatTextView>(R.id.txtLoading), true)
                loadingView.findViewById<AppCompatTextView>(R.id.txtLoading).text = message
            }

        } else {
            animateView(mContentView, true)
            animateView(loadingView.findViewById<AppCompatTextView>(R.id.txtLoading), false)
            animateView(loadingView.findViewById<View>(R.id.loadingProgress), false)
            animateView(loadingView.findViewById<MaterialButton>(R.id.btnRetry), false)
        }
    }

    /*
    Show network error and retry button on loading view
     */
    fun showError(message: String) {
        // Uses the default retry label and no image.
        showError(message, retryText, 0)
    }

    fun showError(message: String, @DrawableRes drawableId: Int) {
        showError(message, retryText, drawableId)
    }

    fun showError(message: String, retryBtnText: String) {
        showError(message, retryBtnText, 0)
    }

    /*
    Show error and retry button on loading view
     */
    fun showError(message: String, retryBtnText: String = retryText, @DrawableRes drawableId: Int = 0) {
        // Unlike showProgress, this does not hide imgBlank when drawableId is 0, so an image from
        // an earlier state stays.
        animateView(mContentView, false)
        animateView(loadingView.findViewById<View>(R.id.loadingProgress), false)
        animateView(loadingView.findViewById<MaterialButton>(R.id.btnRetry), true)
        animateView(loadingView.findViewById<AppCompatTextView>(R.id.txtLoading), true)

        // 0 means no image, since valid drawable IDs are positive.
        if (drawableId > 0) {
            animateView(loadingView.findViewById<AppCompatImageView>(R.id.imgBlank), true)
            loadingView.findViewById<AppCompatImageView>(R.id.imgBlank).setImageResource(drawableId)
        }

        // This overrides the button visibility set above, so passing "" gives an error with no
        // retry button.
        if (!TextUtils.isEmpty(retryBtnText)) {
            loadingView.findViewById<MaterialButton>(R.id.btnRetry).setVisibility(View.VISIBLE)
            loadingView.findViewById<MaterialButton>(R.id.btnRetry).text = retryBtnText
        } else {
            loadingView.findViewById<MaterialButton>(R.id.btnRetry).setVisibility(View.GONE)
        }

        // An empty message falls back to the generic API error string.
        loadingView.findViewById<AppCompatTextView>(R.id.txtLoading).text =
            if (TextUtils.isEmpty(message)) context.getString(R.string.error_msg_default_api_error) else message
    }

    /*
    Show no net network error and retry button on loading view
     */
    fun showOfflineError() {
        // showError must run first because it leaves imgBlank alone when drawableId is 0. The
        // offline image set next then takes effect.
        showError(context.getString(R.string.error_msg_no_internet_connection))
        animateView(loadingView.findViewById<AppCompatImageView>(R.id.imgBlank), true)
        loadingView.findViewById<AppCompatImageView>(R.id.imgBlank).setImageResource(R.drawable.ic_no_internet)
    }

    /**
     * Shows the content and hides every overlay child, including imgBlank. The container's own
     * visibility is left as it is.
     */
    fun hideNoData() {
        animateView(mContentView, true)
        animateView(loadingView.findViewById<AppCompatImageView>(R.id.imgBlank), false)
        animateView(loadingView.findViewById<AppCompatTextView>(R.id.txtLoading), false)
        animateView(loadingView.findViewById<View>(R.id.loadingProgress), false)
        animateView(loadingView.findViewById<MaterialButton>(R.id.btnRetry), false)
    }

    /*
    Show No Data message on loading view
     */
    fun showNoData(message: String?) {
        showNoData(message, 0)
    }

    /*
    Show No Data message on loading view with custom drawable and message
     */
    fun showNoData(message: String?, @DrawableRes drawableId: Int = 0) {
        // Null or empty text falls back to the no-data string.
        loadingView.findViewById<AppCompatTextView>(R.id.txtLoading).text =
            if (TextUtils.isEmpty(message)) context.getString(R.string.txt_no_data) else message

        // With 0, imgBlank keeps the image last set but is still shown below.
        if (drawableId > 0)
            loadingView.findViewById<AppCompatImageView>(R.id.imgBlank).setImageResource(drawableId)

        animateView(mContentView, false)
        animateView(loadingView.findViewById<AppCompatImageView>(R.id.imgBlank), true)
        animateView(loadingView.findViewById<AppCompatTextView>(R.id.txtLoading), true)
        animateView(loadingView.findViewById<View>(R.id.loadingProgress), false)
        animateView(loadingView.findViewById<MaterialButton>(R.id.btnRetry), false)
    }

    fun showNoData(message: SpannableString, @DrawableRes drawableId: Int) {
        // The string overload sets visibility and image first. The text is then overwritten with
        // the SpannableString itself, because toString drops its spans.
        showNoData(message.toString(), drawableId)
        loadingView.findViewById<AppCompatTextView>(R.id.txtLoading).text =
            if (TextUtils.isEmpty(message)) context.getString(R.string.txt_no_data) else message
    }

    /**
     * Only sets visibility through the setVisibility extension; nothing is animated here.
     */
    private fun animateView(view: View?, show: Boolean) {
        if (view != null) {
            view.setVisibility(show)
        }
    }

    /**
     * True only after showProgress(true, ...) and before any other state call, since every other
     * state method hides the progress view.
     */
    fun isLoading(): Boolean {
        return loadingView.findViewById<View>(R.id.loadingProgress).visibility == View.VISIBLE
    }

    @Keep
    interface RetryCallback {
        fun onRetry()
    }
}
