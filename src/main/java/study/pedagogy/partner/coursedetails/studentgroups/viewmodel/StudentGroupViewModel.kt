/*
 * Exposes group listing and group deletion as LiveData streams whose work runs on the IO
 * dispatcher once observed. Each call returns a new stream that emits Loading, then either Success
 * with the raw API response or Error with the caught exception after printing its stack trace. The
 * class holds no fields, so no state is shared between calls or streams.
 */
package study.pedagogy.partner.coursedetails.studentgroups.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.liveData
import kotlinx.coroutines.Dispatchers
import study.pedagogy.partner.api.ApiClient
import study.pedagogy.partner.api.ApiResponse
import study.pedagogy.partner.util.nullSafe

class StudentGroupViewModel : ViewModel() {

    fun getStudentGroupList(mappingId: String?) = liveData(Dispatchers.IO) {
        emit(ApiResponse.Loading(true))
        try {
            val response=ApiClient.apiInterface.getGroupList(mappingId.nullSafe())
            emit(ApiResponse.Success(response))
        } catch (e: Exception) {
            e.printStackTrace()
            emit(ApiResponse.Error(e))
        }
    }

    fun deleteGroup(groupid: String?) = liveData(Dispatchers.IO){
        emit(ApiResponse.Loading(true))
        try {
            // the first parameter of deleteGroup keeps its default value
            val response=ApiClient.apiInterface.deleteGroup(groupId = groupid.nullSafe())
            emit(ApiResponse.Success(response))
        } catch (e: Exception) {
            e.printStackTrace()
            emit(ApiResponse.Error(e))
        }
    }
}
