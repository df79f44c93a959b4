/*
 * Wraps listing tests and deleting a test by id as LiveData streams that follow one pattern: emit
 * loading, then success with the API result or error with the caught exception. Each request runs
 * on the IO dispatcher once its returned LiveData is observed.
 */
package study.pedagogy.partner.coursedetails.tests.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.liveData
import kotlinx.coroutines.Dispatchers
import study.pedagogy.partner.api.ApiClient
import study.pedagogy.partner.api.ApiResponse
import study.pedagogy.partner.request.TestRequest

class TestViewModel : ViewModel() {

    fun testList(testRequest: TestRequest): LiveData<Any> = liveData(Dispatchers.IO) {
        emit(ApiResponse.Loading(true))
        // No Loading(false) is ever emitted, so observers must treat the Success or Error that
        // follows as the end of loading.
        try {
            emit(ApiResponse.Success(ApiClient.getApiInterface().getTestsList(testRequest)))
        } catch (e: Exception) {
            e.printStackTrace()
            emit(ApiResponse.Error(e))
        }
    }

    fun deleteTest(testId: String): LiveData<Any> = liveData(Dispatchers.IO) {
        emit(ApiResponse.Loading(true))
        try {
            emit(ApiResponse.Success(ApiClient.getApiInterface().deleteTest(testId)))
        } catch (e: Exception) {
            e.printStackTrace()
            emit(ApiResponse.Error(e))
        }
    }

}
