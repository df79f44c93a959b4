/*
 * Fetches the students of one section test through the shared API client and reports progress as
 * LiveData: a loading state, then either a success holding the response or an error holding the
 * exception.
 */
package study.pedagogy.partner.coursedetails.tests.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.liveData
import kotlinx.coroutines.Dispatchers
import study.pedagogy.partner.api.ApiClient
import study.pedagogy.partner.api.ApiResponse
import study.pedagogy.partner.request.StudentSectionTestRequest

class TestDetailViewModel : ViewModel() {

    /**
     * Each call builds a new LiveData whose block runs on the IO dispatcher once it is observed.
     * The element type is Any, so observers must check which response state arrived.
     */
    fun getStudentsOfSectionTest(request: StudentSectionTestRequest): LiveData<Any> = liveData(Dispatchers.IO) {
        emit(ApiResponse.Loading(true))
        try {
            emit(ApiResponse.Success(ApiClient.getApiInterface().getStudentListOfSectionTest(request)))
        } catch (e: Exception) {
            e.printStackTrace()
            emit(ApiResponse.Error(e))
        }
    }

}
