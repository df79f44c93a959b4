package study.pedagogy.partner.util

import org.junit.Assert.assertEquals
import org.junit.Test
import study.pedagogy.partner.AppTest
import study.pedagogy.partner.api.model.MyRole

class MyRoleUtilsTest : AppTest() {

    /** [course list, createTest anywhere, liveClass anywhere, createTest in c1, createTest in c2] under [role]. */
    private fun rules(role: MyRole?): List<Boolean> {
        MyRoleUtils.myRoleLiveData.value = role
        return listOf(
            MyRoleUtils.isAllowPartnerCourseList(),
            MyRoleUtils.isAllowFeatureCourseWiseOrAllCourse("createTest"),
            MyRoleUtils.isAllowFeatureCourseWiseOrAllCourse("liveClass"),
            MyRoleUtils.isAllowedFeature("createTest", "c1"),
            MyRoleUtils.isAllowedFeature("createTest", "c2")
        )
    }

    private fun role(all: Boolean, allowed: List<String>?, perCourse: Map<String, List<String>>?) =
        MyRole(all, allowed, perCourse?.mapValues { ArrayList(it.value) }?.let { HashMap(it) }, 1, 2, "PARTNER_TEACHER")

    @Test
    fun featuresFollowTheAllCourseListOrTheCourseWiseLists() {
        assertEquals(listOf(false, false, false, false, false), rules(null))
        // All courses: allowedItems decides, for every course; the course-wise lists are not read.
        assertEquals(listOf(true, true, false, true, true),
            rules(role(true, listOf("createTest"), mapOf("c1" to listOf("liveClass")))))
        // Course-wise: a feature of any course counts for the menu, per course for that course.
        assertEquals(listOf(true, true, true, true, false),
            rules(role(false, listOf("liveClass"), mapOf("c1" to listOf("createTest"), "c2" to listOf("liveClass")))))
        // No course at all: no course list and no feature, whatever allowedItems says.
        assertEquals(listOf(false, false, false, false, false), rules(role(false, listOf("createTest"), emptyMap())))
    }
}
