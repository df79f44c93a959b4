/*
 * Wraps a course-detail fetch in LiveData: getCourseDetail emits a Loading state first, then a
 * Success holding the API response or an Error holding the caught exception.
 */
package study.pedagogy.partner.coursedetails.coursecontent.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.liveData
import kotlinx.coroutines.Dispatchers
import study.pedagogy.partner.api.ApiClient
import study.pedagogy.partner.api.ApiResponse
import study.pedagogy.partner.api.model.CreateTestModel

class CourseContentViewModel : ViewModel() {

    var createTestModel: CreateTestModel? = null

    /**
     * Each call builds a new liveData block on the IO dispatcher, and the request starts once that
     * LiveData gains an active observer.
     */
    fun getCourseDetail(courseId: String): LiveData<Any> = liveData(Dispatchers.IO) {
        emit(ApiResponse.Loading(true))
        try {
            val response = ApiClient.apiInterface.getCourseDetailById(courseId)
            emit(ApiResponse.Success(response))
        } catch (e: Exception) {
            e.printStackTrace()
            emit(ApiResponse.Error(e))
        }
    }
}
