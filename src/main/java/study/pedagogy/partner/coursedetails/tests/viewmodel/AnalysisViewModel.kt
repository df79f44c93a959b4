/*
 * Fetches a test's analysis by id on the IO dispatcher and reports it through LiveData: observers
 * first get a Loading state, then either Success holding the response or Error holding the caught
 * exception.
 */
package study.pedagogy.partner.coursedetails.tests.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.liveData
import kotlinx.coroutines.Dispatchers
import study.pedagogy.partner.api.ApiClient
import study.pedagogy.partner.api.ApiResponse

class AnalysisViewModel : ViewModel() {

    fun getAnalysisByTestId(testId: String): LiveData<Any?> {
        // Each call builds a new LiveData whose block runs once it gets an active observer, so
        // calling this repeatedly sends separate requests.
        return liveData(Dispatchers.IO) {
            emit(ApiResponse.Loading(true))
            try {
                val response = ApiClient.apiInterface.getTestById(testId)
                emit(ApiResponse.Success(response))
            } catch (e: Exception) {
                e.printStackTrace()
                emit(ApiResponse.Error(e))
            }
        }
    }
}
