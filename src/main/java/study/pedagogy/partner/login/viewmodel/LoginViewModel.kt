/*
 * Exposes email login, social login and role-data requests as LiveData for the UI. Each method
 * builds a new liveData block on the IO dispatcher that runs once observed. It emits
 * ApiResponse.Loading(true), awaits the ApiClient call, then emits Success wrapping the result or
 * Error wrapping any caught Exception. Values are typed Any, so observers must check which
 * ApiResponse case arrived.
 */
package study.pedagogy.partner.login.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.liveData
import kotlinx.coroutines.Dispatchers
import study.pedagogy.partner.api.ApiClient
import study.pedagogy.partner.api.ApiResponse
import study.pedagogy.partner.api.model.SocialLoginReqModel

class LoginViewModel : ViewModel() {


    /**
     * Calling this again creates a separate LiveData and request, so an observer on an earlier one
     * sees nothing from the new call.
     */
    fun loginWithEmail(email: String, password: String): LiveData<Any> = liveData<Any>(Dispatchers.IO) {
        emit(ApiResponse.Loading(true))
        try {
            // The first and last parameters keep their declared defaults
            val apiResponse =
                ApiClient.getApiInterface()
                    .loginWithEmail(email = email, password = password)
            emit(ApiResponse.Success(apiResponse))
        } catch (e: Exception) {
            e.printStackTrace()
            emit(ApiResponse.Error(e))
        }
    }


    fun loginWithSocial(
        socialLoginReqModel: SocialLoginReqModel
    ): LiveData<Any> = liveData<Any>(Dispatchers.IO) {
        emit(ApiResponse.Loading(true))
        try {
            // Fields are passed by position, so this order must match the parameter order of
            // callSocialLogin.
            val apiResponse =
                ApiClient.getApiInterface()
                    .callSocialLogin(
                        socialLoginReqModel.socialMediaType,
                        socialLoginReqModel.emailId,
                        socialLoginReqModel.idTokenString,
                        socialLoginReqModel.socialAccountId)
            emit(ApiResponse.Success(apiResponse))
        } catch (e: Exception) {
            e.printStackTrace()
            emit(ApiResponse.Error(e))
        }
    }


    fun getMyRoleData(): LiveData<Any> = liveData<Any>(Dispatchers.IO) {
        emit(ApiResponse.Loading(true))
        try {
            val apiResponse =
                ApiClient.getApiInterface()
                    .getMyRoleData()
            emit(ApiResponse.Success(apiResponse))
        } catch (e: Exception) {
            e.printStackTrace()
            emit(ApiResponse.Error(e))
        }
    }

}
