/*
 * Call states an observer switches on: loading, untyped result, or exception.
 */
package study.pedagogy.partner.api

sealed class ApiResponse {
    data class Loading(val isLoading: Boolean) : ApiResponse()
    data class Success(val data: Any?) : ApiResponse()
    data class Error(val exception: Exception) : ApiResponse()
}
