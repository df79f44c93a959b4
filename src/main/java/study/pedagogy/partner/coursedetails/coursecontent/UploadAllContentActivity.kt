/*
 * Lets the user prepare and upload course content for a given course, subject and index id: a
 * local video (mode 1), a YouTube link (mode 2 on save, and any mode other than 1 or 3 in init's
 * layout) or a PDF (mode 3). The companion launch helpers put the mode, the ids and the content
 * location into intent extras, and init reads them back, shows the matching preview widget and
 * connects the toolbar and bottom bar to onClick. On save, onClick builds the request for the
 * current mode and passes it to createVideo, createYoutubeVideo or uploadPdfContent. Each of these
 * runs its API call in a main-thread coroutine behind a loading dialog and closes the screen once
 * isSuccess passes. YouTube previews go through onInitializationSuccess, which cues the id parsed
 * from path and, for new content, fetches the embed metadata that the mode-2 save depends on.
 */
package study.pedagogy.partner.coursedetails.coursecontent

import android.annotation.SuppressLint
import android.content.ContentValues.TAG
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.provider.OpenableColumns
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.widget.Toast
import android.widget.Toast.LENGTH_LONG
import android.widget.Toast.LENGTH_SHORT

import androidx.fragment.app.Fragment

import com.github.barteksc.pdfviewer.listener.OnLoadCompleteListener
import com.github.barteksc.pdfviewer.listener.OnPageChangeListener
import com.github.barteksc.pdfviewer.listener.OnPageErrorListener
import com.github.barteksc.pdfviewer.scroll.DefaultScrollHandle
import com.google.android.youtube.player.YouTubeBaseActivity
import com.google.android.youtube.player.YouTubeInitializationResult
import com.google.android.youtube.player.YouTubePlayer
import com.google.android.youtube.player.YouTubePlayer.OnInitializedListener
import com.google.android.youtube.player.YouTubePlayer.Provider
import com.google.gson.Gson

import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.util.regex.Pattern

import kotlinx.android.synthetic.main.activity_upload_video.*
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody

import study.pedagogy.partner.R
import study.pedagogy.partner.api.ApiClient
import study.pedagogy.partner.api.ErrorHandler
import study.pedagogy.partner.api.model.BaseResponse
import study.pedagogy.partner.api.model.ContentData
import study.pedagogy.partner.api.model.CreateVideoRes
import study.pedagogy.partner.api.model.EmbedURlRes
import study.pedagogy.partner.api.model.request.ContentReqItem
import study.pedagogy.partner.api.model.request.Data
import study.pedagogy.partner.api.model.request.UploadVideoRec
import study.pedagogy.partner.api.model.request.UploadYoutubeReq
import study.pedagogy.partner.coursedetails.service.PedagogyServices
import study.pedagogy.partner.util.CommonDialogs
import study.pedagogy.partner.util.SharedPreferenceUtil
import study.pedagogy.partner.util.Utils
import study.pedagogy.partner.util.get
import study.pedagogy.partner.util.nullSafe
import study.pedagogy.partner.util.showToast
import study.pedagogy.partner.util.visible

/**
 * Implements the YouTube, click and PDF viewer callbacks itself, so this same instance is passed
 * as the listener to youply.initialize, to every button and to the pdfView builder.
 */
class UploadAllContentActivity : YouTubeBaseActivity(),
    OnInitializedListener, View.OnClickListener, OnPageChangeListener, OnLoadCompleteListener,
    OnPageErrorListener {

    /**
     * Created on the first showProgress call; every request then shows and dismisses this same
     * dialog instance.
     */
    private val alertDialog by lazy {
        CommonDialogs.initLoadingDialog(this)
    }

    private var contentReqItem: ContentReqItem? = null
    /**
     * Holds the local video path in mode 1 and the YouTube URL otherwise. onInitializationSuccess
     * parses the video id from it, startUploadProcess passes it to the service, and onBackPressed
     * checks it before prompting.
     */
    private var path: String = ""
    /**
     * Mode from the "from" extra: 1 is a local video, 3 a PDF and 2 YouTube on save. A missing
     * extra gives 0, which init lays out as YouTube.
     */
    private var fileFrom: Int = 0
    private var pdfUri: Uri? = null
    private var pdfFileName: String? = null
    /**
     * Last page reported by onPageChanged; displayFromUri opens the PDF at this page, so the first
     * load starts at page 0.
     */
    private var pageNumber = 0
    private var title: String = ""
    private var description: String = ""
    private var youtubeFragment: Fragment? = null
    /**
     * Set only by the metadata call in onInitializationSuccess; saving in mode 2 does nothing
     * while it is still null.
     */
    private var embedUrlRes: EmbedURlRes? = null
    private var indexId: String = ""
    private var subjectId: String = ""
    private var courseId: String = ""
    /**
     * Read from the "update" extra. When true, init fills the title and description from extras,
     * and onInitializationSuccess skips the metadata fetch.
     */
    private var isUpdate: Boolean = false
    private var fileName = ""
    /**
     * The SupervisorJob keeps one failed launch from cancelling the others, and Dispatchers.Main
     * lets each coroutine update views directly around its suspending API call.
     */
    private val job = SupervisorJob()
    private val scope = CoroutineScope(Dispatchers.Main + job)



    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_upload_video)
        init()
    }

    private fun init() {
        // Missing extras become 0 or false, and toString turns a missing string extra into the
        // text "null", so these ids are never Kotlin null.
        fileFrom = this.intent.getIntExtra("from", 0)
        isUpdate = this.intent.getBooleanExtra("update", false)
        courseId = this.intent?.getStringExtra("courseId").toString()
        subjectId = this.intent?.getStringExtra("subjectId").toString()
        indexId = this.intent?.getStringExtra("indexId").toString()
        // The update and new flows set up modes 1 and 3 the same way; they differ only in the
        // YouTube branch, where update preloads the title, the description and the player.
        if (isUpdate) {
            if (fileFrom == 1) {
                youply.visibility = View.GONE
                bvp.visibility = View.VISIBLE
                pdfView.visibility = View.GONE
                // In mode 1 the extra is a String path; getFileName(String) strips the folders and
                // the extension, so "/x/clip.mp4" becomes the title "clip".
                path = this.intent?.getStringExtra("videopath").toString()
                bvp.setSource(Uri.parse(path))
                edtVideoTitle.setText(getFileName(path))
                lLLink.visibility = View.GONE
            } else if (fileFrom == 3) {

                // Read as a Parcelable because mode 3 is launched through the Uri overload of
                // start.
                pdfUri = this.intent.getParcelableExtra("videopath")
                pdfView.visibility = View.VISIBLE
                edtVideoTitle.setText(pdfUri?.let { getFileName(it) })
                youply.visibility = View.GONE
                lLLink.visibility = View.GONE
                bvp.visibility = View.GONE
                pdfUri?.let {
                    displayFromUri(it)
                }
            } else {
                path = this.intent?.getStringExtra("videopath").toString()
                title = this.intent?.getStringExtra("title").toString()
                description = this.intent?.getStringExtra("description").toString()
                pdfView.visibility = View.GONE
                lLLink.visibility = View.VISIBLE
                bvp.visibility = View.GONE
                setDetail(title, description)
                loadYoutubeVideo(path)
            }
        } else {
            if (fileFrom == 1) {
                youply.visibility = View.GONE
                bvp.visibility = View.VISIBLE
                pdfView.visibility = View.GONE
                path = this.intent?.getStringExtra("videopath").toString()
                bvp.setSource(Uri.parse(path))
                edtVideoTitle.setText(getFileName(path))
                lLLink.visibility = View.GONE
            } else if (fileFrom == 3) {
                pdfUri = this.intent.getParcelableExtra("videopath")
                pdfView.visibility = View.VISIBLE
                edtVideoTitle.setText(pdfUri?.let { getFileName(it) })
                youply.visibility = View.GONE
                lLLink.visibility = View.GONE
                bvp.visibility = View.GONE
                pdfUri?.let {
                    displayFromUri(it)
                }
            } else {
                // For new YouTube content the link row stays visible, and the player starts only
                // after txtAddLink is tapped.
                path = this.intent?.getStringExtra("videopath").toString()
                pdfView.visibility = View.GONE
                lLLink.visibility = View.VISIBLE
                bvp.visibility = View.GONE
            }
        }
        // Button listeners are attached after the mode-specific setup, whatever the mode.
        setBottomBar()
        setupToolbar()
    }

    private fun handleItemClick(content: ContentData) {
    }

    /**
     * Used by the update flow. It hides the link row because the URL is already known, and stores
     * the URL in path before initialize so that onInitializationSuccess cues that video.
     */
    private fun loadYoutubeVideo(url: String) {
        youply.visibility = View.VISIBLE
        path = url
        lLLink.visibility = View.GONE
        // Initialization is asynchronous; the result arrives in onInitializationSuccess or
        // onInitializationFailure on this activity.
        youply.initialize(getString(R.string.GOOGLE_API_KEY), this)
    }

    private fun setDetail(title: String, description: String) {
        edtVideoTitle.setText(title.trim())
        edtVideoDis.setText(description.trim())

    }

    private fun setupToolbar() {
        txtMainHeader.text = (resources.getString(R.string.str_upload_video))
        // imgRight and btnSecondary both lead to onBackPressed, so closing the screen goes through
        // its confirmation logic.
        imgRight.setOnClickListener(this)
        imgLeft.visibility = View.GONE
        imgRight.visible()
        txtAddLink.setOnClickListener(this)
    }

    private fun setBottomBar() {
        btnPrimary.text = getString(R.string.btn_save)
        btnPrimary.setOnClickListener(this)
        btnSecondary.text = getString(R.string.btn_cancel)
        btnSecondary.visible()
        btnSecondary.setOnClickListener(this)
    }

    /**
     * Saves the display name for the page label built in onPageChanged, then loads the PDF at
     * pageNumber with this activity as the page-change, load and page-error listener.
     */
    private fun displayFromUri(uri: Uri) {

        pdfFileName = getFileName(uri)
        pdfView.fromUri(uri)
            .defaultPage(pageNumber)
            .onPageChange(this)
            .enableAnnotationRendering(true)
            .onLoad(this)
            .scrollHandle(DefaultScrollHandle(this))
            .spacing(10) // in dp
            .onPageError(this)
            .load()
    }


    companion object {
        /**
         * Starts a new upload with a String location, either a local video path or a YouTube link.
         * No "update" extra is set, so init takes the new-content branch.
         */
        fun start(
            context: Context,
            from: Int,
            path: String,
            courseId: String,
            subjectId: String,
            indexid: String,
        ) {
            val intent = Intent(context, UploadAllContentActivity::class.java).apply {
                putExtra("from", from)
                putExtra("videopath", path)
                putExtra("courseId", courseId)
                putExtra("subjectId", subjectId)
                putExtra("indexId", indexid)
            }
            context.startActivity(intent)
        }

        /**
         * Same as the String overload, but stores a Uri, which init reads back with
         * getParcelableExtra in mode 3.
         */
        fun start(
            context: Context,
            from: Int,
            uri: Uri,
            courseId: String,
            subjectId: String,
            indexid: String,
        ) {
            val intent = Intent(context, UploadAllContentActivity::class.java).apply {
                putExtra("from", from)
                putExtra("videopath", uri);
                putExtra("courseId", courseId)
                putExtra("subjectId", subjectId)
                putExtra("indexId", indexid)
            }
            context.startActivity(intent)
        }

        /**
         * Opens existing content for editing, with the title, description and url as extras. url
         * may be null, and init's toString then makes path the text "null".
         */
        fun update(
            context: Context,
            isUpdate: Boolean,
            courseId: String,
            subjectId: String,
            indexid: String,
            title: String,
            description: String,
            from: Int,
            url: String?,
        ) {
            val intent = Intent(context, UploadAllContentActivity::class.java).apply {
                putExtra("update", isUpdate)
                putExtra("from", from)
                putExtra("courseId", courseId)
                putExtra("subjectId", subjectId)
                putExtra("indexId", indexid)
                putExtra("title", title)
                putExtra("description", description)
                putExtra("videopath", url)
            }
            context.startActivity(intent)
        }

    }

    override fun onClick(view: View?) {
        // If view is null, the safe call matches no branch and nothing happens.
        when (view?.id) {
            R.id.imgRight, R.id.btnSecondary -> {
                onBackPressed()
            }
            R.id.txtAddLink -> {
                // A non-blank link is stored in path and the player is initialized.
                // onInitializationSuccess later sends the same trimmed field text to the metadata
                // call.
                if (!TextUtils.isEmpty(edtYoutubelink.text.toString().trim())) {
                    youply.visibility = View.VISIBLE
                    path = edtYoutubelink.text.toString().trim()
                    youply.initialize(getString(R.string.GOOGLE_API_KEY), this)
                } else Toast.makeText(this, "Please add Youtube Link", LENGTH_SHORT).show()

            }
            R.id.btnPrimary -> {
                if (fileFrom == 1) {
                    // Mode-1 request; the size is File(path).length() in bytes, and the title and
                    // description come from the form.
                    val uploadReq = UploadVideoRec(
                        courseId,
                        edtVideoDis.text.toString(),
                        indexId,
                        edtVideoTitle.text.toString(),
                        File(Uri.parse(path).toString()).length(),
                        subjectId,
                    )
                    // On success, createVideo passes the response to startUploadProcess, which
                    // starts the upload service and closes the screen.
                    createVideo(uploadReq)
                } else if (fileFrom == 2) {

                    // The request data comes from the fetched embed metadata (url, thumbnail and
                    // title); only the description is taken from the form.
                    embedUrlRes?.let {
                        val data = Data(
                            edtVideoDis.text.toString(),
                            1,
                            "",
                            it.url,
                            "refvideo",
                            "youtube",
                            it.thumbnailUrl,
                            it.title,
                        )

                        val req = UploadYoutubeReq(
                            emptyList(),
                            courseId,
                            listOf(data),
                            indexId,
                            subjectId
                        )
                        createYoutubeVideo(req)
                    }

                } else if (fileFrom == 3) {
                    // The title field fills both the title and the name positions of the PDF Data.
                    val upTitle = edtVideoTitle.text.toString()
                    val upName = edtVideoTitle.text.toString()


                    val pdfData = Data(
                        edtVideoDis.text.toString(),
                        1,
                        null,
                        upTitle,
                        "pdf",
                        null,
                        null,
                        upName,
                    )

                    pdfUri?.let {
                        try {
                            // The content Uri is first copied into a cache file so that its bytes
                            // and file name can be read from disk.
                            val file: File = getFile(this, it)
                            val inputStream = FileInputStream(file)
                            val buf = ByteArray(inputStream.available())
                            while (inputStream.read(buf) != -1) {
                            }
                            // The file goes into the "file" part as application/pdf; the ids and
                            // the Gson-serialized Data are sent as separate text bodies.
                            val pdfBody =
                                RequestBody.create("application/pdf".toMediaTypeOrNull(), buf)
                            val filePart =
                                MultipartBody.Part.createFormData("file", file.name, pdfBody)
                            val rCourseId = RequestBody.create(
                                "multipart/form-data".toMediaTypeOrNull(), courseId
                            );
                            val rIndexId = RequestBody.create(
                                "multipart/form-data".toMediaTypeOrNull(), indexId
                            );
                            val rSubjectId = RequestBody.create(
                                "multipart/form-data".toMediaTypeOrNull(), subjectId
                            );
                            val json = Gson()
                            val formDataJson =
                                RequestBody.create("multipart/form-data".toMediaTypeOrNull(),
                                    json.toJson(pdfData))

                            uploadPdfContent(rCourseId, rIndexId, rSubjectId, formDataJson, filePart)
                        } catch (e: IOException) {
                            e.printStackTrace()
                        }

                    }

                }
            }
        }
    }


    /**
     * Only successful results for request code 101 are handled: an "isDelete" flag closes the
     * screen, and otherwise the toolbar is set up again.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode != RESULT_OK) {
            return
        }
        if (requestCode == 101) {
            data?.let {
                if (it.getBooleanExtra("isDelete", false)) {
                    finish()
                } else {
                    setupToolbar()
                }
            }
        }
    }

    /**
     * Connectivity is checked before the null check and again inside it; a null request does
     * nothing.
     */
    private fun createVideo(uploadVideoRec: UploadVideoRec?) {
        if (!Utils.isOnLine(this)) {
            showToast(this, getString(R.string.error_msg_no_internet_connection))
            return
        }
        uploadVideoRec?.let {

            if (!Utils.isOnLine(this@UploadAllContentActivity)) {
                showToast(
                    this@UploadAllContentActivity,
                    getString(R.string.error_msg_no_internet_connection)
                )
            } else {

                // showProgress runs before the call, and hideProgress runs on both the success
                // path and the exception path, so the dialog is dismissed either way.
                scope.launch {
                    showProgress()
                    try {
                    val res =
                        ApiClient.getApiInterface().createVideo(uploadVideoRec = uploadVideoRec)
                    hideProgress()
                    // When the response reports failure, isSuccess shows the server error as a
                    // toast itself.
                    if (isSuccess(res)) {
                        startUploadProcess(res)
                    }
                    } catch (e: Exception) { hideProgress(); showToast(this@UploadAllContentActivity, ErrorHandler.getErrorMessage(this@UploadAllContentActivity, e)) }

                }


            }
        }
    }

    /**
     * Sends the YouTube Data. On success the screen closes; on an exception the dialog is hidden
     * and the error is shown as a toast.
     */
    private fun createYoutubeVideo(uploadReq: UploadYoutubeReq?) {
        uploadReq?.let {
            if (!Utils.isOnLine(this)) {
                showToast(this, getString(R.string.error_msg_no_internet_connection));
            } else {
                scope.launch {
                    showProgress()
                    try {
                    val res = ApiClient.getApiInterface().updateYouTubeContent(uploadReq)
                    hideProgress()
                    if (isSuccess(res)) {
                        finish()
                    }
                    } catch (e: Exception) { hideProgress(); showToast(this@UploadAllContentActivity, ErrorHandler.getErrorMessage(this@UploadAllContentActivity, e)) }
                }
            }
        }
    }

    /**
     * The request parts arrive ready-built from onClick; this method only checks connectivity,
     * posts them and closes the screen on success.
     */
    private fun uploadPdfContent(courseId: RequestBody, indexId: RequestBody, subjectId: RequestBody, data: RequestBody, contentFile: MultipartBody.Part) {
        if (!Utils.isOnLine(this)) {
            showToast(this, getString(R.string.error_msg_no_internet_connection));
        } else {
            scope.launch {
                showProgress()
                try {
                val res = ApiClient.getApiInterface().uploadPdfContent(courseId, indexId, subjectId, data, contentFile)
                hideProgress()
                if (isSuccess(res)) {
                    finish()
                }
                } catch (e: Exception) { hideProgress(); showToast(this@UploadAllContentActivity, ErrorHandler.getErrorMessage(this@UploadAllContentActivity, e)) }
            }
        }
    }

    private fun setValues(contentList: ArrayList<ContentData>) {

    }


    /**
     * Passes the upload link from the create response, the local path and the created object to
     * PedagogyServices, then finishes the activity right after starting the service.
     */
    private fun startUploadProcess(createVideoRes: CreateVideoRes) {
        val url = createVideoRes.createVideoObj?.uploadLink
        val intent = Intent(this, PedagogyServices::class.java).apply {
            putExtra("vimeo_url", url)
            putExtra("video_path", path)
            putExtra("contentObj", createVideoRes.createVideoObj)
        }
        startService(intent)
        finish()
    }

    /**
     * These listeners have empty bodies; they are registered on the player but react to no event.
     */
    private val playbackEventListener = object : YouTubePlayer.PlaybackEventListener {
        override fun onPlaying() {}
        override fun onPaused() {}
        override fun onStopped() {}
        override fun onBuffering(isBuffering: Boolean) {}
        override fun onSeekTo(newPositionMillis: Int) {}
    }
    private val playerStateChangeListener = object : YouTubePlayer.PlayerStateChangeListener {
        override fun onLoading() {}
        override fun onLoaded(videoId: String?) {}
        override fun onAdStarted() {}
        override fun onVideoStarted() {}
        override fun onVideoEnded() {}
        override fun onError(reason: YouTubePlayer.ErrorReason?) {}
    }

    /**
     * When wasRestored is true the player kept its own state, so nothing is cued or fetched again.
     */
    override fun onInitializationSuccess(
        provider: Provider?, youTubePlayer: YouTubePlayer?, wasRestored: Boolean,
    ) {
        Log.d(TAG, "onInitializationSuccess: provider is ${provider?.javaClass}")
        Log.d(TAG, "onInitializationSuccess: youTubePlayer is ${youTubePlayer?.javaClass}")
        youTubePlayer?.setPlayerStateChangeListener(playerStateChangeListener)

        youTubePlayer?.setPlaybackEventListener(playbackEventListener)


        if (!wasRestored) {
            // cueVideo loads the video without playing it; getVideoId returns an empty string when
            // path does not match its pattern.
            youTubePlayer?.cueVideo(getVideoId(path));

            if (!isUpdate) {
                scope.launch {
                    try {
                    // The endpoint is read from stored preferences, with a fallback default, and
                    // the trimmed link text is sent with it. The returned title then fills the
                    // title field.
                    embedUrlRes = ApiClient.getApiInterface().getYouTubeVideoTitle(SharedPreferenceUtil.myPref["oembedUrl", "https://noembed.com/embed"].nullSafe(),
                        edtYoutubelink.text.toString().trim())
                    embedUrlRes?.let {
                        edtVideoTitle.setText(it.title.toString())
                    }
                    } catch (e: Exception) { showToast(this@UploadAllContentActivity, ErrorHandler.getErrorMessage(this@UploadAllContentActivity, e)) }
                }
            }
        }
    }

    override fun onInitializationFailure(
        provider: Provider?, youTubeInitializationResult: YouTubeInitializationResult?,
    ) {
        // Recoverable errors show the library's own dialog with request code 0; all other errors
        // show a long toast that includes the result.
        if (youTubeInitializationResult?.isUserRecoverableError() == true) {
            youTubeInitializationResult.getErrorDialog(this, 0).show();
        } else {
            val errorMessage: String = "There was an error initializing the YoutubePlayer (" +
                    "$youTubeInitializationResult)";
            Toast.makeText(this, errorMessage, LENGTH_LONG).show();
        }
    }


    fun getVideoId(videoUrl: String): String {
        var vId: String
        val pattern = Pattern.compile(
            "http(?:s)?:\\/\\/(?:m.)?(?:www\\.)?youtu(?:\\.be\\/|be\\.com\\/(?:watch\\?(?:feature=youtu.be\\&)?v=|v\\/|embed\\/|user\\/(?:[\\w#]+\\/)+))([^&#?\\n]+)",
            Pattern.CASE_INSENSITIVE)
        val matcher = pattern.matcher(videoUrl)
        if (matcher.find()) {
            vId = matcher.group(1)
        } else {
            vId = ""
        }
        return vId
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    /**
     * Skipped while the activity is finishing, so a response that arrives after finish does not
     * touch the dialog.
     */
    fun showProgress() {
        if (!isFinishing) {
            alertDialog.show()
        }
    }

    fun hideProgress() {
        if (!isFinishing) {
            alertDialog.dismiss()
        }
    }


    /**
     * A null response counts as failure and shows no toast; a non-null failed response shows the
     * server error as a toast unless showError is false.
     */
    fun isSuccess(
        baseResponse: BaseResponse?,
        showError: Boolean = true,
    ): Boolean {
        baseResponse ?: return false
        if (!baseResponse.isSuccess && showError) {
            showToast(this, ErrorHandler.getErrorMessage(this, baseResponse))
        }
        return baseResponse.isSuccess
    }

    /**
     * When path, the link text and pdfUri's text are all empty, it returns and the screen stays
     * open. Otherwise a yes/no dialog appears, and choosing yes finishes the activity.
     */
    override fun onBackPressed() {
        if (TextUtils.isEmpty(path) && TextUtils.isEmpty(edtYoutubelink.text.toString()
                .trim()) && TextUtils.isEmpty(pdfUri.toString())
        ) {
            return
        }
        CommonDialogs.showTwoButtonAlertDialog(
            this@UploadAllContentActivity,
            getString(R.string.msg_warning_on_back_from_upload_Content),
            getString(R.string.btnYes),
            getString(R.string.btnNo),
            { dialog, id ->
                finish()
            })
    }

    /**
     * Passes url through nullSafe, then keeps the text after the last slash and before the last
     * dot, so "/a/b.c.mp4" gives "b.c". The result is also stored in fileName.
     */
    fun getFileName(url: String?): String {
        fileName = nullSafe(url).substringAfterLast("/").substringBeforeLast(".")
        return fileName
    }

    /**
     * For content uris the display name comes from the provider's first row. For other schemes, or
     * when no name is found, the last path segment is used instead. The extension is stripped at
     * the end, so "notes.pdf" gives "notes".
     */
    @SuppressLint("Range")
    fun getFileName(uri: Uri): String? {
        var result: String? = null
        if (uri.scheme == "content") {
            val cursor = contentResolver.query(uri, null, null, null, null)
            try {
                if (cursor != null && cursor.moveToFirst()) {
                    result = cursor.getString(cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME))
                }
            } finally {
                cursor?.close()
            }
        }
        if (result == null) {
            result = uri.lastPathSegment?.substringBeforeLast(".")
        }
        return result?.substringBeforeLast(".")
    }

    /**
     * Stores the page so a reload resumes there. The label is 1-based, so page 0 of 12 gives
     * "<name> 1 / 12".
     */
    override fun onPageChanged(page: Int, pageCount: Int) {
        pageNumber = page
        title = java.lang.String.format("%s %s / %s", pdfFileName, page + 1, pageCount)
    }

    override fun loadComplete(nbPages: Int) {
        pdfView.documentMeta
    }

    override fun onPageError(page: Int, t: Throwable) {
        Log.e(TAG, "Cannot load page $page", t)
    }

    /**
     * Copies the uri's bytes in 4 KB chunks into a cache file named after the current time with a
     * .pdf extension; use closes both streams.
     */
    @Throws(IOException::class)
    fun getFile(mContext: Context?, documentUri: Uri): File {
        val stream: InputStream? = mContext?.contentResolver?.openInputStream(documentUri)
        stream.use { inputStream ->
            val file = File(mContext?.cacheDir, "${System.currentTimeMillis()}.pdf")
            FileOutputStream(file).use { outputStream ->
                val buf = ByteArray(1024 * 4)
                var len = -1
                while (true) {
                    val read = inputStream?.read(buf)
                    if (read != null) {
                        len = read
                    }
                    // read returns -1 at the end of the stream; the output is flushed before the
                    // loop exits.
                    if (read == -1) {
                        outputStream.flush()
                        break
                    }
                    outputStream.write(buf, 0, len)
                }
            }
            return file
        }
    }


}
