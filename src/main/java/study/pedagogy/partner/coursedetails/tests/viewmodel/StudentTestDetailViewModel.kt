/*
 * Exposes two network calls as LiveData that run on the IO dispatcher, emitting a Loading state
 * first and then either Success with the API result or Error with the caught exception. Student
 * test detail loads two test histories for one student concurrently and returns them as a pair,
 * while the other call switches an account's enabled status.
 */
package study.pedagogy.partner.coursedetails.tests.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.liveData
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import study.pedagogy.partner.api.ApiClient
import study.pedagogy.partner.api.ApiResponse
import study.pedagogy.partner.request.TestRequest

class StudentTestDetailViewModel : ViewModel() {
    // Class for  Student test Detail View Model

    fun getStudentsTest(
        request: TestRequest, studentId: String
    ) = liveData(Dispatchers.IO)
    {
        emit(ApiResponse.Loading(true))
        try {
            // Both requests are started before either is awaited, so they run at the same time
            // rather than one after the other.
            val response = viewModelScope.async {
                val studentHistory = async {
                    ApiClient.apiInterface.getStudentSectionTestHistory(request, studentId)
                }
                val customHistory = async {
                    ApiClient.apiInterface.getPDTestHistory(request, studentId)
                }
                // The first value is the section test history and the second is the PD history; a
                // failure in either surfaces at await and ends in Error.
                Pair(studentHistory.await(), customHistory.await())
            }
            emit(ApiResponse.Success(response.await()))
        } catch (e: Exception) {
            e.printStackTrace()
            emit(ApiResponse.Error(e))
        }
    }

    /**
     * The status flag and account id go unchanged to disableorenableUser, and its response becomes
     * the Success payload.
     */
    fun activeInactiveUser(status: Boolean, accountId: String) =
        liveData(Dispatchers.IO) {
            emit(ApiResponse.Loading(true))
            try {
                emit(
                    ApiResponse.Success(
                        ApiClient.apiInterface.disableorenableUser(
                            status, accountId
                        )
                    )
                )
            } catch (e: Exception) {
                e.printStackTrace()
                emit(ApiResponse.Error(e))
            }
        }
}
