/*
 * Loads the partner's courses through the shared API client and exposes loading, success and error
 * as ApiResponse values on LiveData typed Any.
 */
package study.pedagogy.partner.createtest.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.liveData
import kotlinx.coroutines.Dispatchers
import study.pedagogy.partner.api.ApiClient
import study.pedagogy.partner.api.ApiResponse

class SelectCourseViewModel : ViewModel() {

    // Emits loading, then the partner's course list or the error
    fun getPartnerCourseList(): LiveData<Any> = liveData(Dispatchers.IO) {
        // Each call builds a new LiveData, so each call sends its own request once observed.
        emit(ApiResponse.Loading(isLoading = true))

        try {
            val responseObjectData = ApiClient.apiInterface.getPartnerCourseList()
            emit(ApiResponse.Success(responseObjectData))
        } catch (exception: Exception) {
            exception.printStackTrace()
            emit(ApiResponse.Error(exception))
        }
    }
}
