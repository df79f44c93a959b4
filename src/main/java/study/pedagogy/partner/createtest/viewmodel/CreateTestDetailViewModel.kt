/*
 * Wraps three remote API calls as LiveData streams for a screen to observe. Each method builds a
 * fresh liveData block on Dispatchers.IO that emits Loading(true), then one Success with the API
 * result or one Error with the caught exception; since the type is LiveData<Any>, observers must
 * check which ApiResponse arrived.
 */
package study.pedagogy.partner.createtest.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.liveData
import kotlinx.coroutines.Dispatchers
import study.pedagogy.partner.api.ApiClient
import study.pedagogy.partner.api.ApiResponse
import study.pedagogy.partner.api.model.request.CreateTestReq
import study.pedagogy.partner.api.model.request.UpdateTestReq
import study.pedagogy.partner.util.nullSafe

class CreateTestDetailViewModel : ViewModel() {

    /**
     * The request starts only once the returned LiveData gains an active observer, so a caller
     * that never observes it sends nothing.
     */
    fun createTest(createTestReq: CreateTestReq): LiveData<Any> = liveData(Dispatchers.IO) {
        emit(ApiResponse.Loading(true))
        try {
            val data = ApiClient.getApiInterface().createTest(createTestReq)
            emit(ApiResponse.Success(data))
        } catch (exception: Exception) {
            exception.printStackTrace()
            emit(ApiResponse.Error(exception))
        }
    }

    fun updateTest(updateTestReq: UpdateTestReq): LiveData<Any> = liveData(Dispatchers.IO) {
        emit(ApiResponse.Loading(true))
        try {
            val data = ApiClient.getApiInterface().updateTest(updateTestReq)
            emit(ApiResponse.Success(data))
        } catch (exception: Exception) {
            exception.printStackTrace()
            emit(ApiResponse.Error(exception))
        }
    }

    /**
     * Unlike the two request-object methods, this takes a nullable id and passes it through
     * nullSafe before the call.
     */
    fun getGroupList(mappingId: String?): LiveData<Any> = liveData(Dispatchers.IO) {
        emit(ApiResponse.Loading(true))
        try {
            val data = ApiClient.getApiInterface().getGroupList(mappingId.nullSafe())
            emit(ApiResponse.Success(data))
        } catch (exception: Exception) {
            exception.printStackTrace()
            emit(ApiResponse.Error(exception))
        }
    }
}
