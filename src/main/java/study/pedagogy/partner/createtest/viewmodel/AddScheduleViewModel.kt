/*
 * Fetches the group list for a mapping id and reports the request to observers as a sequence of
 * ApiResponse states.
 */
package study.pedagogy.partner.createtest.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.liveData
import kotlinx.coroutines.Dispatchers
import study.pedagogy.partner.api.ApiClient
import study.pedagogy.partner.api.ApiResponse
import study.pedagogy.partner.util.nullSafe

class AddScheduleViewModel: ViewModel() {

    fun getGroupList(
         mappingId: String?
    ): LiveData<Any> {
        // Each call returns a new LiveData whose block runs on the IO dispatcher once it is
        // observed, emitting Loading and then either Success or Error.
        return liveData(Dispatchers.IO) {
            emit(ApiResponse.Loading(true))

            try {
                val data = ApiClient.getApiInterface().getGroupList(mappingId.nullSafe())
                emit(ApiResponse.Success(data))
            } catch (e: Exception) {
                e.printStackTrace()
                emit(ApiResponse.Error(e))
            }
        }
    }
}
