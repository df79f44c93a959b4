package study.pedagogy.partner.dashboard.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.liveData
import kotlinx.coroutines.Dispatchers
import study.pedagogy.partner.PartnerApplication
import study.pedagogy.partner.api.ApiClient
import study.pedagogy.partner.api.ApiResponse

open class DashboardViewModel : ViewModel() {

    /**
     * Each call returns a new LiveData and makes a fresh request when observed: Loading, then
     * Success with the MyRoleRes or Error with the exception.
     */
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

    /** Same pattern; Success carries the AppVersionCheckRes. */
    fun checkAppUpdateIsAvailable(): LiveData<Any> = liveData<Any>(Dispatchers.IO) {
        emit(ApiResponse.Loading(true))
        try {
            val apiResponse = ApiClient.getApiInterface().checkAppVersion(PartnerApplication.appVersionCode)
            emit(ApiResponse.Success(apiResponse))
        } catch (e: Exception) {
            e.printStackTrace()
            emit(ApiResponse.Error(e))
        }
    }
}
