/*
 * Shows the content items of one course index in a list and lets the user add videos or PDFs or
 * remove items. The activity reads a ContentReqItem from the launching intent, asks
 * ContentDetailViewModel for the matching items and builds a new ContentListAdapter from each
 * result. Adapter callbacks open a removal dialog, a PDF or video picker behind storage permission
 * checks, or UploadAllContentActivity, and picker results are passed on to that activity. The
 * content id list inside contentReqItem is the shared state: an EventBus upload event appends an
 * id and a successful delete removes one, and both run the fetch again.
 */
package study.pedagogy.partner.coursedetails.coursecontent

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.Toast

import androidx.activity.viewModels
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.RecyclerView

import com.google.gson.internal.LinkedTreeMap

import java.net.URISyntaxException

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

import study.pedagogy.partner.BaseActivity
import study.pedagogy.partner.R
import study.pedagogy.partner.api.ApiResponse
import study.pedagogy.partner.api.ErrorHandler
import study.pedagogy.partner.api.model.CommonResponse
import study.pedagogy.partner.api.model.ContentData
import study.pedagogy.partner.api.model.ContentDetails
import study.pedagogy.partner.api.model.CreateVideoObj
import study.pedagogy.partner.api.model.request.ContentReqItem
import study.pedagogy.partner.coursedetails.coursecontent.adapter.ContentListAdapter
import study.pedagogy.partner.coursedetails.coursecontent.viewmodel.ContentDetailViewModel
import study.pedagogy.partner.util.CommonDialogs
import study.pedagogy.partner.util.PathUtil
import study.pedagogy.partner.util.READ_EXTERNAL_STORAGE
import study.pedagogy.partner.util.Utils
import study.pedagogy.partner.util.nullSafe
import study.pedagogy.partner.util.showToast

/**
 * Stays registered with the default EventBus from init until onDestroy, so onUploadContent can
 * receive CreateVideoObj events while the screen exists.
 */
class ContentListingActivity : BaseActivity(), View.OnClickListener {

    private lateinit var contentListAdapter: ContentListAdapter
    /**
     * Holds indexid and contentids; onUploadContent and removeContent assign a new contentids
     * list, and the field stays null when the intent has no contentObj extra.
     */
    private var contentReqItem: ContentReqItem? = null
    private var indexId = ""
    private var subjectId = ""
    private var courseId = ""
    private var indexTitle = ""

    private val contentDetailViewModel: ContentDetailViewModel by viewModels()


    /**
     * Request code for the PDF picker, matched in onActivityResult, kept apart from the 110 used
     * by the video picker.
     */
    private val REQUEST_CODE = 42

    /**
     * Request code for the PDF storage permission; onRequestPermissionsResult launches the PDF
     * picker when it is granted.
     */
    val PERMISSION_CODE = 42042

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_content_list)
        init()
    }

    private fun init() {
        // EventBus throws on a second register call for the same subscriber, so the check guards
        // against init running again on this instance.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
        contentReqItem = intent?.getParcelableExtra("contentObj")
        // toString is called on the nullable extra, so a missing extra becomes the text "null"
        // rather than null.
        indexTitle = intent?.getStringExtra("name").toString()
        courseId = intent?.getStringExtra("courseId").toString()
        subjectId = intent?.getStringExtra("subjectId").toString()
        indexId = intent?.getStringExtra("indexId").toString()
        callContentData()
        setupToolbar()
    }

    private fun callContentData() {
        // The list always holds exactly one element, the request item, which may itself be null.
        val contentReqList: ArrayList<ContentReqItem?> = arrayListOf(contentReqItem)
        if (contentReqList.isNotEmpty()) {
            val contentRequestItem = contentReqList[0]
            // An empty id list shows an empty listing without a request
            val isEmpty = contentRequestItem?.contentids?.isEmpty() == true
            if (!isEmpty) {
                getContentList(contentReqList)
            } else {
                // Uses the same callbacks as setValues, so the adapter and its actions exist even
                // when there is no content to show.
                contentListAdapter = ContentListAdapter(this, ArrayList(), 10,
                    { type, item, position ->
                        if (type == R.id.mnremove) {
                            val msg = getString(R.string.msg_warning_on_remove_Content)
                            CommonDialogs.showTwoButtonAlertDialog(this, msg, positiveBtnClick = { _, _ ->
                                deleteContent(item, position)
                            })
                        }
                    },
                    { item -> handleItemClickForPdf(item) }, {
                        // Passes 2 with an empty path, while the picker results in
                        // onActivityResult pass 1 with a file path or 3 with a URI.
                        UploadAllContentActivity.start(
                            this, 2, "", courseId,
                            subjectId, indexId.nullSafe()
                        )
                    },
                    { item -> handleItemClick(item) })
                val rvContentList = findViewById<RecyclerView>(R.id.rvContentList)
                rvContentList.adapter = contentListAdapter

            }
        }
    }

    private fun setupToolbar() {
        val txtMainHeader = findViewById<AppCompatTextView>(R.id.txtMainHeader)
        txtMainHeader.text = indexTitle.nullSafe()
        val imgLeft = findViewById<AppCompatImageView>(R.id.imgLeft)
        imgLeft.setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        super.onClick(v)
        when (v?.id) {
            R.id.imgLeft -> {
                onBackPressed()
            }
        }
    }


    /**
     * When offline, a toast is shown and the current listing stays as it is. Each call observes a
     * new LiveData from getContent, and on Success the adapter is replaced with one built from the
     * entry for contentReqItem's indexid.
     */
    private fun getContentList(contentReq: ArrayList<ContentReqItem?>?) {
        if (!Utils.isOnLine(this)) {
            showToast(getString(R.string.error_msg_no_internet_connection))
            return
        }
        contentReq?.let {
            // Null items are dropped, so a null contentReqItem sends an empty request list.
            contentDetailViewModel.getContent(ArrayList(it.filterNotNull()))
                .observe(this, Observer { result ->
                    when (result) {
                        is ApiResponse.Loading -> {
                            showProgress()
                        }
                        is ApiResponse.Success -> {
                            hideProgress()
                            val data = result.data as ContentDetails
                            if (isSuccess(data)) {
                                val contentObj = data.contentObj as Map<String, ContentData>
                                // A response with no entry for this key gives an empty listing, and a
                                // null indexid is looked up as the text "null". The map values are
                                // cast without checking, so a different element type fails later,
                                // when the adapter reads them.
                                val contentList = contentObj.get(
                                    contentReqItem?.indexid.toString()
                                ) as ArrayList<ContentData>?
                                setValues(contentList?.nullSafe())
                            }
                        }
                        is ApiResponse.Error -> {
                            hideProgress()
                            val message = ErrorHandler.getErrorMessage(this, result.exception)
                            // On failure the listing is cleared rather than kept.
                            setValues(ArrayList())
                            showToast(message)
                        }
                    }
                })
        }
    }

    /**
     * Builds a new adapter on every call instead of updating the old one; a null list becomes an
     * empty one. The fixed 10 and the four callbacks match those in callContentData.
     */
    private fun setValues(contentList: ArrayList<ContentData>?) {
        contentListAdapter = ContentListAdapter(this, contentList ?: ArrayList(), 10,
            { type, item, position ->
                if (type == R.id.mnremove) {
                    val msg = getString(R.string.msg_warning_on_remove_Content)
                    CommonDialogs.showTwoButtonAlertDialog(this, msg, positiveBtnClick = { _, _ ->
                        deleteContent(item, position)
                    })
                }
            },
            { item -> handleItemClickForPdf(item) }, {
                UploadAllContentActivity.start(
                    this, 2,
                    "", courseId, subjectId, indexId.nullSafe()
                )
            },
            { item -> handleItemClick(item) })
        val rvContentList = findViewById<RecyclerView>(R.id.rvContentList)
        rvContentList.adapter = contentListAdapter
    }

    /**
     * Chooses the endpoint from the item's type field: refvideo and pdf go to the one-argument
     * overload and viewModel.deleteContent, and any other type goes to deleteVimeoContent.
     */
    private fun deleteContent(
        item: LinkedTreeMap<Any, Any>,
        position: Int
    ) {
        if (item["type"].toString().nullSafe() == "refvideo") {
            deleteContent(item)
        } else if (item["type"].toString().nullSafe() == "pdf") {
            deleteContent(item)
        } else {
            // The offline check sits in this branch because the other branches reach the overload,
            // which makes its own check.
            if (!Utils.isOnLine(this)) {
                showToast(getString(R.string.error_msg_no_internet_connection))
                return
            }
            val contentId = item["id"].toString().nullSafe()
            val contentType = item["type"].toString().nullSafe()
            // No request is made when the id is empty.
            if (!TextUtils.isEmpty(contentId)) {
                contentDetailViewModel.deleteVimeoContent(
                    courseId,
                    subjectId,
                    indexId,
                    contentId,
                    contentType
                ).observe(this, Observer { result ->
                    when (result) {
                        is ApiResponse.Loading -> {
                            showProgress()
                        }
                        is ApiResponse.Success -> {
                            hideProgress()
                            val data = result.data as CommonResponse
                            if (isSuccess(data)) {
                                // On success the id is dropped from contentReqItem and the whole
                                // list is fetched again, rather than removing the row at position.
                                removeContent(contentId)
                            }
                        }
                        is ApiResponse.Error -> {
                            hideProgress()
                            val message = ErrorHandler.getErrorMessage(this, result.exception)
                            // As in getContentList, a failed delete clears the listing.
                            setValues(ArrayList())
                            showToast(message)
                        }
                    }
                })
            }
        }
    }


    /**
     * Sends the same courseId, subjectId, indexId, id and type as the Vimeo path, and handles
     * success and failure in the same way.
     */
    private fun deleteContent(
        item: LinkedTreeMap<Any, Any>
    ) {
        if (!Utils.isOnLine(this)) {
            showToast(getString(R.string.error_msg_no_internet_connection))
            return
        }
        val contentId = item["id"].toString().nullSafe()
        val contentType = item["type"].toString().nullSafe()
        if (!TextUtils.isEmpty(contentId)) {
            contentDetailViewModel.deleteContent(
                courseId,
                subjectId,
                indexId,
                contentId,
                contentType
            ).observe(this, Observer { result ->
                when (result) {
                    is ApiResponse.Loading -> {
                        showProgress()
                    }
                    is ApiResponse.Success -> {
                        hideProgress()
                        val data = result.data as CommonResponse
                        if (isSuccess(data)) {
                            removeContent(contentId)
                        }
                    }
                    is ApiResponse.Error -> {
                        hideProgress()
                        val message = ErrorHandler.getErrorMessage(this, result.exception)
                        setValues(ArrayList())
                        showToast(message)
                    }
                }
            })
        }
    }

    /**
     * The item is not read, so every row opens the same video picker; this is why
     * onRequestPermissionsResult can pass an empty map.
     */
    private fun handleItemClick(item: LinkedTreeMap<Any, Any>) {
        if (Utils.checkAccessStoragePermission(this)) {
            val intent = Intent()
            intent.type = "video/*"
            intent.putExtra(Intent.EXTRA_LOCAL_ONLY, true)
            intent.action = Intent.ACTION_GET_CONTENT
            // Request code 110 must match the video branch in onActivityResult. Without storage
            // access, the picker opens once onRequestPermissionsResult reports it granted.
            startActivityForResult(Intent.createChooser(intent, "Select Video"), 110)
        }
    }

    private fun handleItemClickForPdf(contentItem: LinkedTreeMap<Any, Any>) {
        // Checks only READ_EXTERNAL_STORAGE, while handleItemClick goes through
        // Utils.checkAccessStoragePermission.
        if (ContextCompat.checkSelfPermission(
                this,
                READ_EXTERNAL_STORAGE
            ) != PackageManager.PERMISSION_GRANTED
        )
            ActivityCompat.requestPermissions(this, arrayOf(READ_EXTERNAL_STORAGE), PERMISSION_CODE)
        else
            launchPicker()
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String?>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode == PERMISSION_CODE)
            // Only the first result is checked because a single permission was requested with this
            // code.
            if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                launchPicker()
        // Utils.checkAccessStoragePermission asks with 10002 before the video picker.
        if (requestCode == 10002 && grantResults.isNotEmpty() && grantResults.all { it == PackageManager.PERMISSION_GRANTED })
            // Calling handleItemClick again repeats the permission check before the picker opens.
            handleItemClick(LinkedTreeMap())
    }

    /**
     * Reached from handleItemClickForPdf and from a granted permission result; the picked file
     * comes back with REQUEST_CODE.
     */
    fun launchPicker() {
        val intent = Intent(Intent.ACTION_GET_CONTENT)
        intent.type = "application/pdf"
        try {
            startActivityForResult(intent, REQUEST_CODE)
        } catch (ex: ActivityNotFoundException) {
            // No app available to pick a PDF
        }
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Cancelled picks are ignored for both request codes.
        if (resultCode == RESULT_OK) {
            if (requestCode == 110) {
                val selectedVideo: Uri? = data?.data
                try {
                    // The video is passed on as a file path resolved by PathUtil; if no path is
                    // resolved, nothing starts.
                    val realPath = PathUtil.getPath(
                        this,
                        selectedVideo
                    )
                    realPath?.let {
                        UploadAllContentActivity.start(
                            this,
                            1, it.nullSafe(), courseId, subjectId, indexId.nullSafe()
                        )
                    }

                } catch (e: URISyntaxException) {
                    e.printStackTrace()
                    Toast.makeText(this, "Failed: " + e.message, Toast.LENGTH_SHORT).show()
                }
            } else if (requestCode == REQUEST_CODE) {
                // The PDF is passed on as the URI itself, without resolving a path.
                val uri: Uri? = data?.data
                if (uri != null) {
                    UploadAllContentActivity.start(
                        this, 3, uri, courseId, subjectId, indexId.nullSafe()
                    )
                }
            }
        }

    }

    /**
     * Runs on the main thread because callContentData sets the RecyclerView adapter and may
     * observe LiveData.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onUploadContent(createVideoObj: CreateVideoObj) {
        // Copies the ids into a new list and appends the new one, so ids [a, b] and an upload with
        // id c give [a, b, c].
        val listId = ArrayList<String>()
        listId.addAll(contentReqItem?.contentids.nullSafe())
        listId.add(createVideoObj.id.toString())
        // If contentReqItem is null the assignment is skipped, and the fetch below sends an empty
        // request list.
        contentReqItem?.contentids = listId

        callContentData()
    }

    fun removeContent(id: String) {
        val listId = ArrayList<String>()
        listId.addAll(contentReqItem?.contentids.nullSafe())
        // remove drops only the first match, so removing a from [a, b, a] leaves [b, a].
        listId.remove(id)
        contentReqItem?.contentids = listId

        // Once the last id is gone, callContentData shows an empty adapter without sending a
        // request.
        callContentData()
    }

    override fun onDestroy() {
        // Pairs with the register call in init so events stop reaching a destroyed activity.
        EventBus.getDefault().unregister(this)
        super.onDestroy()
    }

    companion object {
        /**
         * Puts the extras under the keys that init reads; uploadIndexId arrives as indexId.
         */
        fun start(
            context: Context,
            contentReqItem: ContentReqItem,
            title: String,
            courseId: String,
            subjectId: String,
            uploadIndexId: String
        ) {
            val intent = Intent(context, ContentListingActivity::class.java)
            intent.putExtra("contentObj", contentReqItem)
            intent.putExtra("name", title)
            intent.putExtra("courseId", courseId)
            intent.putExtra("subjectId", subjectId)
            intent.putExtra("indexId", uploadIndexId)
            context.startActivity(intent)
        }
    }


}
