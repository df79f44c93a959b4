/*
 * Sends add, edit and delete requests for test sections to the API. Each request is wrapped in a
 * LiveData that emits ApiResponse.Loading first, then Success with the server reply or Error with
 * the caught exception. Both methods follow this same pattern and differ only in the endpoint they
 * call.
 */
package study.pedagogy.partner.createtest.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.liveData
import kotlinx.coroutines.Dispatchers
import study.pedagogy.partner.api.ApiClient
import study.pedagogy.partner.api.ApiResponse
import study.pedagogy.partner.api.model.AddTestSectionRes
import study.pedagogy.partner.api.model.request.AddSectionReq

class AddSectionViewModel : ViewModel() {

    fun addOrEditSection(addSectionReq: AddSectionReq, isEdit: Boolean): LiveData<Any> {
        return liveData(Dispatchers.IO) {
            emit(ApiResponse.Loading(true))

            try {
                // isEdit picks the endpoint, and both endpoints take the same request body and
                // return AddTestSectionRes.
                val data: AddTestSectionRes = if (isEdit) {
                    ApiClient.getApiInterface().editSection(addSectionReq)
                } else {
                    ApiClient.getApiInterface().addSection(addSectionReq)
                }
                emit(ApiResponse.Success(data))
            } catch (e: Exception) {
                e.printStackTrace()
                emit(ApiResponse.Error(e))
            }
        }
    }

    /**
     * Each call builds a fresh LiveData, and the delete request runs only once that LiveData has
     * an active observer.
     */
    fun deleteSection(sectionId: String): LiveData<Any> {
        return liveData(Dispatchers.IO) {
            emit(ApiResponse.Loading(true))

            try {
                val data = ApiClient.getApiInterface().deleteSection(sectionId)
                emit(ApiResponse.Success(data))
            } catch (e: Exception) {
                e.printStackTrace()
                emit(ApiResponse.Error(e))
            }
        }
    }
}
