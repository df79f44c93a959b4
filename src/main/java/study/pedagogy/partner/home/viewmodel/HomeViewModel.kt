/*
 * Exposes the user's courses and brand info as LiveData that run network calls on the IO
 * dispatcher, each emitting Loading first, then Success with the result or Error with the caught
 * exception.
 */
package study.pedagogy.partner.home.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.liveData
import kotlinx.coroutines.Dispatchers
import study.pedagogy.partner.api.ApiClient
import study.pedagogy.partner.api.ApiResponse
import study.pedagogy.partner.util.SharedPreferenceUtil

class HomeViewModel : ViewModel() {
    /**
     * The custom getter builds a fresh liveData on every read, so each access repeats the request;
     * observers should keep the instance they got.
     */
    val courseList: LiveData<Any> get() = liveData(Dispatchers.IO) {
        emit(ApiResponse.Loading(true))
        try {
            emit(ApiResponse.Success(ApiClient.getApiInterface().myCourses()))
        } catch (e: Exception) {
            e.printStackTrace()
            emit(ApiResponse.Error(e))
        }
    }

    val brandInfo: LiveData<Any>
        get() = liveData(Dispatchers.IO) {
            emit(ApiResponse.Loading(true))
            try {
                // If the account information or its id is null, toString sends the text "null" as
                // the id.
                emit(
                    ApiResponse.Success(
                        ApiClient.getApiInterface().getBrandInfo(SharedPreferenceUtil.getLoginData().accountInformation?.accountid.toString())
                    )
                )
            } catch (e: Exception) {
                e.printStackTrace()
                emit(ApiResponse.Error(e))
            }
        }
}
