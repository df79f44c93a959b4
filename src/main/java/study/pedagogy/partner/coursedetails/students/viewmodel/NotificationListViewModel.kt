/*
 * Emits Loading, then fetches in sequence on the IO dispatcher the courses with the
 * "appNotification" feature, their student groups and the notifications, and emits all three as
 * one Success Triple, or Error if any call throws.
 */
package study.pedagogy.partner.coursedetails.students.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.liveData
import kotlinx.coroutines.Dispatchers
import study.pedagogy.partner.api.ApiClient
import study.pedagogy.partner.api.ApiResponse

class NotificationListViewModel : ViewModel() {

    fun getNotificationList(): LiveData<Any> =
        liveData(Dispatchers.IO){
            emit(ApiResponse.Loading(true))
            try {

                val courseList =ApiClient.apiInterface.getCourseListByFeature("appNotification",null)
                // Needs the course ids from the first call; a null course list makes this cast
                // throw, which ends in Error.
                val groupList = ApiClient.apiInterface.getStudentGroupsByCourses(
                    courseList.courseList?.map { it.id } as ArrayList<String>
                )
                val notificationList = ApiClient.apiInterface.getNotificationList()

                emit(ApiResponse.Success(Triple(courseList,groupList,notificationList)))

            }catch (e:Exception){
                e.printStackTrace()
                emit(ApiResponse.Error(e))
            }
        }
}
