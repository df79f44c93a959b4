/*
 * Exposes two API calls, loading a test's detail and saving section order, as LiveData that runs
 * on the IO dispatcher once observed, emitting Loading, then Success with the result or Error with
 * the caught exception.
 */
package study.pedagogy.partner.createtest.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.liveData
import kotlinx.coroutines.Dispatchers
import study.pedagogy.partner.api.ApiClient
import study.pedagogy.partner.api.ApiResponse
import study.pedagogy.partner.api.model.request.UpdateSectionOrder

class CreateTestQuestionViewModel : ViewModel() {

    /**
     * Each call builds a new LiveData, so every call issues its own request, and observers must
     * check which ApiResponse case arrived.
     */
    fun getTestDetail(testId: String): LiveData<Any> = liveData(Dispatchers.IO) {
        emit(ApiResponse.Loading(true))
        try {
            val data = ApiClient.getApiInterface().getTestDetail(testId = testId)
            emit(ApiResponse.Success(data))
        } catch (e: Exception) {
            e.printStackTrace()
            emit(ApiResponse.Error(e))
        }
    }

    /**
     * Sends the whole list in one request, and a failure is only reported as Error, never retried.
     */
    fun updateSectionOrder(listSectionOrder: List<UpdateSectionOrder>): LiveData<Any> = liveData(Dispatchers.IO) {
        emit(ApiResponse.Loading(true))
        try {
            val data = ApiClient.getApiInterface().updateSectionOrder(listSectionOrder)
            emit(ApiResponse.Success(data))
        } catch (e: Exception) {
            e.printStackTrace()
            emit(ApiResponse.Error(e))
        }
    }

}
