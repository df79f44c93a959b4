/*
 * Fetches questions matching a request through the shared API client and exposes the outcome as
 * LiveData of ApiResponse states typed Any, so observers check each value's type.
 */
package study.pedagogy.partner.createtest.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.liveData
import kotlinx.coroutines.Dispatchers
import study.pedagogy.partner.api.ApiClient
import study.pedagogy.partner.api.ApiResponse
import study.pedagogy.partner.api.model.request.QuestionListReq

class QuestionListViewModel : ViewModel() {

    // Emits loading, then the question list or the error
    fun getQuestionList(questionListReq: QuestionListReq): LiveData<Any> = liveData(Dispatchers.IO) {
        emit(ApiResponse.Loading(isLoading = true))

        try {
            // Runs on the IO dispatcher once the LiveData is observed; a thrown exception skips
            // Success and lands in the catch.
            val responseObjectData = ApiClient.apiInterface.getAllQuestionList(questionListReq)
            emit(ApiResponse.Success(responseObjectData))
        } catch (exception: Exception) {
            exception.printStackTrace()
            emit(ApiResponse.Error(exception))
        }
    }
}
