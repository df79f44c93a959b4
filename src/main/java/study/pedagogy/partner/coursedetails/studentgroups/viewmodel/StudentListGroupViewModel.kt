/*
 * Fetches a course's student list and submits a group update, each as a fresh LiveData stream
 * whose work runs on the IO dispatcher. Every stream emits Loading, then Success with the response
 * or Error with the caught exception.
 */
package study.pedagogy.partner.coursedetails.studentgroups.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.liveData
import kotlinx.coroutines.Dispatchers
import study.pedagogy.partner.api.ApiClient
import study.pedagogy.partner.api.ApiResponse
import study.pedagogy.partner.api.model.request.GroupUpdateReq

class StudentListGroupViewModel : ViewModel() {

    fun getStudentList(courseId: String?) = liveData(Dispatchers.IO){
        emit(ApiResponse.Loading(true))
        try {
           // A null courseId skips the request entirely and still emits Success with a null
           // payload, so observers must handle an empty result rather than expect an Error.
           val response= courseId?.let { ApiClient.apiInterface.getStudentList(it) }
            emit(ApiResponse.Success(response))
        } catch (e: Exception) {
            e.printStackTrace()
            emit(ApiResponse.Error(e))
        }
    }

    fun updateGroup(groupUpdateReq: GroupUpdateReq) = liveData(Dispatchers.IO) {
        emit(ApiResponse.Loading(true))
        try {
            val response=ApiClient.apiInterface.updateGroup(groupUpdateReq)
            emit(ApiResponse.Success(response))
        } catch (e: Exception) {
            e.printStackTrace()
            emit(ApiResponse.Error(e))
        }
    }
}
