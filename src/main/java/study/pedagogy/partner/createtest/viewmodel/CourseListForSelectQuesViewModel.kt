/*
 * Fetches a course list for a course id as LiveData, emitting Loading(true) first, then Success
 * with the response or Error with the exception, with the call made on the IO dispatcher.
 */
package study.pedagogy.partner.createtest.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.liveData
import kotlinx.coroutines.Dispatchers
import study.pedagogy.partner.api.ApiClient
import study.pedagogy.partner.api.ApiResponse

class CourseListForSelectQuesViewModel : ViewModel() {

    fun getAtgCourseList(courseId: String) : LiveData<Any> {
        return liveData(Dispatchers.IO) {
            emit(ApiResponse.Loading(true))

            try {
                val data = ApiClient.apiInterface.getATGCourseList(courseId)
                emit(ApiResponse.Success(data))
            } catch (e: Exception) {
                // The trace only goes to the log; observers learn of the failure through the Error
                // emission.
                e.printStackTrace()
                emit(ApiResponse.Error(e))
            }
        }
    }
}
