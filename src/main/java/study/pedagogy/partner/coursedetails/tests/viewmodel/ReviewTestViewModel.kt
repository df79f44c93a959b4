/*
 * Wraps two network calls, fetching a test by id and reporting a question, each in its own
 * LiveData that runs on the IO dispatcher once observed. Each stream first emits Loading, then a
 * Success holding the API result or an Error holding the caught exception.
 */
package study.pedagogy.partner.coursedetails.tests.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.liveData
import kotlinx.coroutines.Dispatchers
import study.pedagogy.partner.api.ApiClient
import study.pedagogy.partner.api.ApiResponse

class ReviewTestViewModel : ViewModel() {
    fun getTestDetail(testId: String) : LiveData<Any> = liveData(Dispatchers.IO) {
        // Emitted before the request, so observers can show progress until a result arrives.
        emit(ApiResponse.Loading(true))
        try {
            emit(ApiResponse.Success(ApiClient.apiInterface.getTestById(testId)))
        } catch (e:Exception){
            e.printStackTrace()
            // Emitting the exception, rather than rethrowing it, ends the stream with an Error
            // that observers can handle.
            emit(ApiResponse.Error(e))
        }
    }
    fun reportQuestion(description:String?,reason:String?,email:String?,courseId:String?,indexId:String?,sectionId:String?,sectionName:String?,subjectId:String?,testId:String?,testName:String?,questionId:String?,question:String?) : LiveData<Any> = liveData(
        Dispatchers.IO) {
        emit(ApiResponse.Loading(true))
        try {
            // Every argument is nullable and passed by name, so nulls reach the API call
            // unchanged.
            emit(ApiResponse.Success(ApiClient.apiInterface.reportQuestion(description = description,reason = reason,email=email,courseId=courseId,indexId=indexId,sectionId=sectionId, sectionName = sectionName,subjectId=subjectId,testId=testId,testName = testName,questionId=questionId,question=question)))
        }
        catch (e: Exception) {
            e.printStackTrace()
            emit(ApiResponse.Error(e))
        }
    }
}
