package study.pedagogy.partner.util

import androidx.lifecycle.MutableLiveData
import com.google.gson.Gson
import study.pedagogy.partner.api.model.MyRole

/**
 * What the signed-in account may use, from its stored role: a role either reaches every course
 * (allCourseAccessible, with the features in allowedItems) or only the courses listed in
 * courseWiseAllowedItems (course id -> features).
 */
object MyRoleUtils {

    /** Starts with the role stored by SharedPreferenceUtil.saveMyRoleData, if any. */
    val myRoleLiveData: MutableLiveData<MyRole> by lazy {
        val stored = SharedPreferenceUtil.myPref.getString("myRoleData", "").nullSafe()
        if (stored.isEmpty()) MutableLiveData() else MutableLiveData(Gson().fromJson(stored, MyRole::class.java))
    }

    /** true when the feature is allowed for all courses or for at least one course. */
    fun isAllowFeatureCourseWiseOrAllCourse(feature: String): Boolean {
        val myRole = myRoleLiveData.value ?: return false
        return if (myRole.allCourseAccessible.nullSafe()) {
            myRole.allowedItems?.contains(feature).nullSafe()
        } else {
            myRole.courseWiseAllowedItems?.values?.any { it.contains(feature) }.nullSafe()
        }
    }

    /** true when the feature is allowed for the given course. */
    fun isAllowedFeature(feature: String, courseId: String): Boolean {
        val myRole = myRoleLiveData.value ?: return false
        return if (myRole.allCourseAccessible.nullSafe()) {
            myRole.allowedItems?.contains(feature).nullSafe()
        } else {
            myRole.courseWiseAllowedItems?.get(courseId)?.contains(feature).nullSafe()
        }
    }

    /** true when the role reaches any of the partner's courses. */
    fun isAllowPartnerCourseList(): Boolean {
        val myRole = myRoleLiveData.value ?: return false
        return myRole.allCourseAccessible.nullSafe() || myRole.courseWiseAllowedItems.orEmpty().isNotEmpty()
    }
}
