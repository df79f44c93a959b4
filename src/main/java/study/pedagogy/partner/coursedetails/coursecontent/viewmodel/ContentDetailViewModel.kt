/*
 * Wraps course-content API calls in LiveData builders that run on the IO dispatcher. Each builder
 * first emits Loading(true), then either Success with the call's result or Error with the caught
 * exception, so observers receive Any and must check its type. The ViewModel keeps no state, and
 * each call returns a new LiveData that starts once it has an active observer. deleteVimeoContent
 * runs three calls in a fixed order inside one builder.
 */
package study.pedagogy.partner.coursedetails.coursecontent.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.liveData
import kotlinx.coroutines.Dispatchers
import study.pedagogy.partner.api.ApiClient
import study.pedagogy.partner.api.ApiResponse
import study.pedagogy.partner.api.model.request.ContentReqItem

class ContentDetailViewModel : ViewModel() {

    fun getContent(contentReq:ArrayList<ContentReqItem>): LiveData<Any> {
        return liveData(Dispatchers.IO) {
            emit(ApiResponse.Loading(true))
            try {
                // let only forwards the response; a network or parsing exception skips Success and
                // goes to the catch below.
                ApiClient.apiInterface.getContentDetails(contentReq).let {
                    emit(ApiResponse.Success(it))
                }
            } catch (e: Exception) {
                e.printStackTrace()
                emit(ApiResponse.Error(e))
            }
        }
    }

    fun deleteContent(courseid:String,subjectid:String,indexid:String,contentid:String,contenttype:String): LiveData<Any> {
        return liveData(Dispatchers.IO) {
            emit(ApiResponse.Loading(true))
            try {
                ApiClient.apiInterface.deleteContent(courseid,subjectid,indexid,contentid,contenttype).let {
                    emit(ApiResponse.Success(it))
                }
            } catch (e: Exception) {
                e.printStackTrace()
                emit(ApiResponse.Error(e))
            }
        }
    }

    fun getContentDetails(courseid: String,subjectid: String,indexid:String,contentid:String): LiveData<Any>  {
        return liveData(Dispatchers.IO) {
            emit(ApiResponse.Loading(true))
            try {
                ApiClient.apiInterface.getContentDetail(courseid,subjectid,indexid,contentid).let {
                    emit(ApiResponse.Success(it))
                }
            } catch (e: Exception) {
                e.printStackTrace()
                emit(ApiResponse.Error(e))
            }
        }
    }

    fun deleteVimeoContent(
        courseid: String,
        subjectid: String,
        indexid: String,
        contentid: String,
        contenttype: String
    ): LiveData<Any> {
        return liveData(Dispatchers.IO) {
            emit(ApiResponse.Loading(true))

            // A throw at any step skips the rest, so the content record is deleted only after the
            // URL lookup and the Vimeo delete both return without throwing.
            try {
                // 1️⃣ Get Vimeo URL
                val vimeoRes = ApiClient.apiInterface.getVimeoUrl(
                    courseid, subjectid, contentid, indexid
                )

                // The video id is the text after the last slash, so a url ending in /videos/76543
                // gives 76543; a url with no slash is used whole, and a missing vimeoUrl or url
                // gives null.
                val videoId = vimeoRes.vimeoUrl?.url?.substringAfterLast("/")

                // 2️⃣ Delete Vimeo video
                ApiClient.apiInterface.deleteVimeoVideo(videoId)
                // 3️⃣ Delete content record
                val deleteRes = ApiClient.apiInterface.deleteContent(courseid, subjectid, indexid, contentid,contenttype )
                emit(ApiResponse.Success(deleteRes))
            } catch (e: Exception) {
                e.printStackTrace()
                emit(ApiResponse.Error(e))
            }
        }
    }
}
