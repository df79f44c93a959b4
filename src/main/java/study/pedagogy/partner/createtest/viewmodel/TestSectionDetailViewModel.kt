/*
 * Wraps two network calls as LiveData streams, one fetching a test's detail by id and one posting
 * questions into a section. Each runs on the IO dispatcher and emits Loading first, then Success
 * with the response or Error with the caught exception.
 */
package study.pedagogy.partner.createtest.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.liveData
import kotlinx.coroutines.Dispatchers
import study.pedagogy.partner.api.ApiClient
import study.pedagogy.partner.api.ApiResponse
import study.pedagogy.partner.api.model.Question

class TestSectionDetailViewModel : ViewModel() {

    /**
     * Each call builds a new LiveData, so calling again repeats the request; observers must check
     * the emitted type, since it is Any.
     */
    fun getTestDetail(testId: String): LiveData<Any> =
        liveData(Dispatchers.IO) {
            emit(ApiResponse.Loading(true))
            try {
                // The first parameter is left at its default value
                val response = ApiClient.getApiInterface().getTestDetail(testId = testId)
                emit(ApiResponse.Success(response))
            } catch (e: java.lang.Exception) {
                e.printStackTrace()
                emit(ApiResponse.Error(e))
            }
        }

    fun addQuestionToSection(listQuestion: ArrayList<Question>): LiveData<Any> =
        liveData(Dispatchers.IO) {
            emit(ApiResponse.Loading(true))
            try {
                // The whole list goes in one request.
                val response = ApiClient.getApiInterface().addQuestionIntoSection(listQuestion)
                emit(ApiResponse.Success(response))
            } catch (e: java.lang.Exception) {
                e.printStackTrace()
                emit(ApiResponse.Error(e))
            }
        }

}
