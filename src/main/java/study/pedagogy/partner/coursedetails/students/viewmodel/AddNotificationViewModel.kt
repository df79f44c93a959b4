/*
 * Posts a notification request through the shared API client and reports progress to observers as
 * LiveData that emits Loading, then Success or Error.
 */
package study.pedagogy.partner.coursedetails.students.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.liveData
import kotlinx.coroutines.Dispatchers
import study.pedagogy.partner.api.ApiClient
import study.pedagogy.partner.api.ApiResponse
import study.pedagogy.partner.api.model.request.NotiRec

class AddNotificationViewModel: ViewModel() {

    fun addNotification(notiRec: NotiRec): LiveData<Any> = liveData(Dispatchers.IO) {
        emit(ApiResponse.Loading(true))
        try {
            val response = ApiClient.apiInterface.addNotification(notiRec)
            emit(ApiResponse.Success(response))

        } catch (e: Exception) {
            e.printStackTrace()
            // Any exception from the call ends the stream with an Error wrapping it, so the
            // coroutine does not crash.
            emit(ApiResponse.Error(e))
        }
    }
}
