/*
 * Fetches course details, and test details when editing, through ApiClient as LiveData streams
 * that run on the IO dispatcher. Each stream emits Loading(true) first, then one Success carrying
 * the result or one Error carrying the caught exception.
 */
package study.pedagogy.partner.createtest.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.liveData
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import study.pedagogy.partner.api.ApiClient
import study.pedagogy.partner.api.ApiResponse
import study.pedagogy.partner.api.model.CreateTestModel

class CreateTestViewModel : ViewModel() {
    /**
     * Starts as null; neither method here reads or writes it.
     */
    var createTestModel: CreateTestModel? = null

    fun getCourseDetail(courseId: String): LiveData<Any> = liveData(Dispatchers.IO) {
        emit(ApiResponse.Loading(true))
        try {
            emit(ApiResponse.Success(ApiClient.apiInterface.getCourseDetailById(courseId)))
        } catch (e: Exception) {
            e.printStackTrace()
            emit(ApiResponse.Error(e))
        }
    }

    fun getCourseNTestDetail(
        courseId: String,
        testId: String,
        isEdit: Boolean
    ): LiveData<Any> =
        liveData(Dispatchers.IO) {
            emit(ApiResponse.Loading(true))
            try {
                // Emits the course detail alone, or a pair of course and test detail when editing
                val deferredResponse = viewModelScope.async {
                    val deferredCourseResponse = async {
                        ApiClient.apiInterface.getCourseDetailById(
                            courseId
                        )
                    }
                    if (!isEdit) {
                        deferredCourseResponse.await()
                    } else {
                        // Started only when editing, so both requests run at the same time; the
                        // Pair holds the course first and the test second.
                        val deferredTestResponse = async { ApiClient.apiInterface.getTestDetail(testId = testId) }
                        Pair(deferredCourseResponse.await(), deferredTestResponse.await())
                    }
                }
                emit(ApiResponse.Success(deferredResponse.await()))
            } catch (e: Exception) {
                e.printStackTrace()
                emit(ApiResponse.Error(e))
            }
        }
}
