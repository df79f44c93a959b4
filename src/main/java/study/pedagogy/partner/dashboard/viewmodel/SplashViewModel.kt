package study.pedagogy.partner.dashboard.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.liveData
import kotlinx.coroutines.Dispatchers
import study.pedagogy.partner.api.ApiClient
import study.pedagogy.partner.api.ApiResponse

class SplashViewModel : ViewModel() {

    /** Loading, then Success with the MyRoleRes or Error with the exception. */
    fun getMyRoleData(): LiveData<Any> = liveData<Any>(Dispatchers.IO) {
        emit(ApiResponse.Loading(true))
        try {
            val apiResponse = ApiClient.getApiInterface().getMyRoleData()
            emit(ApiResponse.Success(apiResponse))
        } catch (e: Exception) {
            e.printStackTrace()
            emit(ApiResponse.Error(e))
        }
    }
}
