/*
 * Loads live-classroom data and deletes live classes through the shared API client, each call
 * returning LiveData that emits Loading and then one Success or Error. The list load runs three
 * requests in order, because the group request needs the course ids taken from the first response.
 */
package study.pedagogy.partner.coursedetails.students.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.liveData
import kotlinx.coroutines.Dispatchers
import study.pedagogy.partner.api.ApiClient
import study.pedagogy.partner.api.ApiResponse
import study.pedagogy.partner.util.nullSafe

class LiveClassroomListViewModel: ViewModel () {

    fun getLiveClassroomTopicList(courseId: String): LiveData<Any> = liveData(Dispatchers.IO) {
        emit(ApiResponse.Loading(true))
        try {
            val courseList = ApiClient.apiInterface.getCourseListByFeature("liveClass", null)
            // If the response has no course list, the cast below throws, and the catch emits Error
            // instead of requesting groups.
            val courseIds = courseList.courseList?.map {
                it.id
            } as ArrayList<String>
            val groupList = ApiClient.apiInterface.getStudentGroupsByCourses(courseIds)
            val liveClassList = ApiClient.apiInterface.getliveClassRoom()
            // Success carries all three responses as a Triple in request order: courses, groups,
            // live classes.
            emit(ApiResponse.Success(Triple(courseList, groupList, liveClassList)))

        } catch (e: Exception) {
            e.printStackTrace()
            emit(ApiResponse.Error(e))
        }
    }

    fun deleteLiveClass(liveClassId: String?): LiveData<Any> = liveData(Dispatchers.IO) {
        emit(ApiResponse.Loading(true))
        try {
            // the first parameter keeps its default value
            val response =
                ApiClient.apiInterface.deleteLiveClass(liveClassId = liveClassId.nullSafe())
            emit(ApiResponse.Success(response))

        } catch (e: Exception) {
            e.printStackTrace()
            emit(ApiResponse.Error(e))
        }
    }
}
