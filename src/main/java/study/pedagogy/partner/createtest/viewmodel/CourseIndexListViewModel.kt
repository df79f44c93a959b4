/*
 * Wraps two calls on the shared ApiClient interface as LiveData for an observer to collect. Each
 * stream emits Loading(true), then either one Success holding the returned data or one Error
 * holding the caught exception. The request runs on the IO dispatcher once the LiveData gains an
 * active observer.
 */
package study.pedagogy.partner.createtest.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.liveData
import kotlinx.coroutines.Dispatchers
import study.pedagogy.partner.api.ApiClient
import study.pedagogy.partner.api.ApiResponse
import study.pedagogy.partner.api.model.request.QuestionListReq

class CourseIndexListViewModel : ViewModel() {

    /**
     * Each call builds a new LiveData, so calling it again starts a fresh request instead of
     * reusing an earlier result.
     */
    fun getCourseIndexList(courseId: String, testId: String): LiveData<Any> {
        return liveData(Dispatchers.IO) {
            emit(ApiResponse.Loading(true))

            try {
                val data = ApiClient.apiInterface.getCourseIndexList(courseId, testId)
                emit(ApiResponse.Success(data))
            } catch (e: Exception) {
                e.printStackTrace()
                emit(ApiResponse.Error(e))
            }
        }
    }

    fun getQuestionList(questionListReq: QuestionListReq?): LiveData<Any> {
        return liveData(Dispatchers.IO) {
            emit(ApiResponse.Loading(true))

            try {
                val data = ApiClient.apiInterface.getQuestionListForTest(questionListReq)
                emit(ApiResponse.Success(data))
            } catch (e: Exception) {
                e.printStackTrace()
                emit(ApiResponse.Error(e))
            }
        }
    }
}
