/*
 * Exposes three server calls as LiveData streams for the screen that reviews a test before it is
 * published. Each method builds a liveData block on the IO dispatcher that emits Loading(true)
 * first, then either Success with the response or Error with the caught exception. The block only
 * runs while the returned LiveData has an active observer.
 */
package study.pedagogy.partner.createtest.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.liveData
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import study.pedagogy.partner.api.ApiClient
import study.pedagogy.partner.api.ApiResponse
import study.pedagogy.partner.createtest.AddScheduleActivity
import study.pedagogy.partner.util.nullSafe

class TestReviewBeforePublishViewModel : ViewModel() {

      fun getTestDetail(testId: String,mappingId: String?) = liveData(Dispatchers.IO) {
        emit(ApiResponse.Loading(true))

        try {
            // The test detail and the group list are fetched one after the other in a
            // viewModelScope coroutine. A failure in either call is rethrown by await and reported
            // as Error.
            val data = viewModelScope.async {
                val data = ApiClient.apiInterface.getTestDetail(testId = testId)

                val groupData=ApiClient.apiInterface.getGroupList(mappingId.nullSafe())
                // A group id of -1 stands for all groups
                data.createTestModel?.studentGroupPublishList?.forEach {
                    if(it.groupid==AddScheduleActivity.GROUP_ALL_ID) {
                        it.groupName="All"
                    }else{
                        // An entry whose id matches no group, or any entry when the group list is
                        // null, gets a null name.
                        it.groupName=groupData.listGroup?.firstOrNull { group ->
                           group.groupid == it.groupid
                        }?.groupName
                    }
                }
                data
            }.await()

            emit(ApiResponse.Success(data))
        } catch (e: Exception) {
            e.printStackTrace()
            emit(ApiResponse.Error(e))
        }

    }

    fun publishTest(testId: String) = liveData(Dispatchers.IO) {
        emit(ApiResponse.Loading(true))

        try {

            val data = ApiClient.apiInterface.publishTest(testId)

            emit(ApiResponse.Success(data))
        } catch (e: Exception) {
            e.printStackTrace()
            emit(ApiResponse.Error(e))
        }

    }

    fun getCourseDetail(courseId: String) = liveData(Dispatchers.IO) {
        emit(ApiResponse.Loading(true))

        try {

            val data = ApiClient.apiInterface.getCourseDetailById(courseId)

            emit(ApiResponse.Success(data))
        } catch (e: Exception) {
            e.printStackTrace()
            emit(ApiResponse.Error(e))
        }

    }
}
