/*
 * Sends a question report to the server off the main thread and exposes the outcome as LiveData:
 * Loading first, then Success with the server response or Error with the caught exception.
 */
package study.pedagogy.partner.coursedetails.tests.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.liveData
import kotlinx.coroutines.Dispatchers
import study.pedagogy.partner.api.ApiClient
import study.pedagogy.partner.api.ApiResponse

class QuestionAnswerViewModel : ViewModel() {

    fun reportQuestion(
        description: String?, reason: String?, email: String?, courseId: String?, indexId: String?,
        sectionId: String?, sectionName: String?, subjectId: String?, testId: String?,
        testName: String?, questionId: String?, question: String?
    ): LiveData<Any?> {
        return liveData(Dispatchers.IO) {
            emit(ApiResponse.Loading(true))
            try {
                // Arguments are passed by position, so their order must match the parameter order
                // of reportQuestion on the API interface; each one is nullable and passed on
                // unchanged.
                val response = ApiClient.apiInterface.reportQuestion(
                    description, reason, email, courseId, indexId, sectionId, sectionName, subjectId, testId, testName, questionId, question
                )
                emit(ApiResponse.Success(response))
            } catch (e: Exception) {
                e.printStackTrace()
                emit(ApiResponse.Error(e))
            }
        }
    }
}
