/*
 * Wraps a video-creation request in LiveData for observers. createVideo emits Loading, then sends
 * only uploadVideoRec through the API client, and ends with one Success or Error emission.
 */
package study.pedagogy.partner.coursedetails.coursecontent.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.liveData
import java.io.File
import kotlinx.coroutines.Dispatchers
import study.pedagogy.partner.api.ApiClient
import study.pedagogy.partner.api.ApiResponse
import study.pedagogy.partner.api.model.request.UploadVideoRec

class UploadContentViewModel : ViewModel() {

    /**
     * Observers see Loading first, then exactly one Success or Error, all emitted from the IO
     * dispatcher.
     */
    fun createVideo(uploadVideoRec: UploadVideoRec, file: File): LiveData<Any> = liveData(Dispatchers.IO) {
        emit(ApiResponse.Loading(true))
        try {
            // The first parameter of createVideo keeps its default value
            val response =
                ApiClient.apiInterface.createVideo(
                    uploadVideoRec = uploadVideoRec
                )
            emit(ApiResponse.Success(response))
        } catch (e: Exception) {
            e.printStackTrace()
            emit(ApiResponse.Error(e))
        }
    }
}
