/*
 * Loads the students of one course on the IO dispatcher as LiveData, emitting Loading first, then
 * the response as Success or the caught exception as Error.
 */
package study.pedagogy.partner.coursedetails.students.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.liveData
import kotlinx.coroutines.Dispatchers
import study.pedagogy.partner.api.ApiClient
import study.pedagogy.partner.api.ApiResponse

class StudentListViewModel : ViewModel() {
    /**
     * Each call returns a fresh LiveData with its own request, which runs once it is observed.
     */
    fun studentList(courseId: String): LiveData<Any> =
        liveData(Dispatchers.IO){
            emit(ApiResponse.Loading(true))
            try {
                val response = ApiClient.apiInterface.getStudentListById(courseId)
                emit(ApiResponse.Success(response))
            }catch (e:Exception){
                e.printStackTrace()
                emit(ApiResponse.Error(e))
            }
        }
}
