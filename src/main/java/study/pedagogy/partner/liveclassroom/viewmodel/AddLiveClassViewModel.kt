/*
 * Runs the add and update live-classroom API calls on the IO dispatcher and exposes each as a new
 * LiveData that emits a loading state, then either the success payload or the caught exception.
 */
package study.pedagogy.partner.liveclassroom.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.liveData
import kotlinx.coroutines.Dispatchers
import study.pedagogy.partner.api.ApiClient
import study.pedagogy.partner.api.ApiResponse
import study.pedagogy.partner.api.model.request.AddLiveClassRoomReq

class AddLiveClassViewModel : ViewModel() {
    /**
     * The block starts only when the LiveData gains an active observer, and observers must check
     * the ApiResponse subtype because the type is Any.
     */
    fun addLiveClass(addLiveClassRoomReq: AddLiveClassRoomReq): LiveData<Any> = liveData(Dispatchers.IO) {
        emit(ApiResponse.Loading(true))
        try {
            emit(ApiResponse.Success(ApiClient.getApiInterface().addLiveClassRoom(addLiveClassReq=addLiveClassRoomReq)))
        } catch (e: Exception) {
            e.printStackTrace()
            // Any exception, such as a network failure, becomes an Error emission rather than
            // ending the coroutine.
            emit(ApiResponse.Error(e))
        }
    }

    fun updateLiveClass(addLiveClassRoomReq: AddLiveClassRoomReq, classId: String): LiveData<Any> = liveData(Dispatchers.IO) {
        emit(ApiResponse.Loading(true))
        try {
            // classId picks which class the request body updates.
            emit(ApiResponse.Success(ApiClient.getApiInterface().updateLiveClassRoom(addLiveClassReq=addLiveClassRoomReq,classId=classId)))
        } catch (e: Exception) {
            e.printStackTrace()
            emit(ApiResponse.Error(e))
        }
    }
}
