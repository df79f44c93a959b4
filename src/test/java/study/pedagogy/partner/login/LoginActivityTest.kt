package study.pedagogy.partner.login

import android.os.Looper.getMainLooper
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.google.android.gms.auth.api.signin.StandInSignInActivity
import com.google.android.material.textfield.TextInputLayout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import study.pedagogy.partner.AppTest
import study.pedagogy.partner.R
import study.pedagogy.partner.TEACHER_EMAIL
import study.pedagogy.partner.TEACHER_PASSWORD
import study.pedagogy.partner.api.ApiClient
import study.pedagogy.partner.dashboard.DashboardActivity
import study.pedagogy.partner.util.BASE_URL
import study.pedagogy.partner.util.DATA_URL
import study.pedagogy.partner.util.SharedPreferenceUtil

class LoginActivityTest : AppTest() {
    /**
     * The lazy delegate builds the activity once per test instance, on first use, so every helper
     * shares one screen.
     */
    private val login by lazy { Robolectric.buildActivity(LoginActivity::class.java).setup().get() }

    private fun signInWith(email: String, password: String) {
        login.findViewById<EditText>(R.id.editEmail).setText(email)
        login.findViewById<EditText>(R.id.editPassword).setText(password)
        login.findViewById<View>(R.id.btnSignIn).performClick()
    }

    /**
     * Returns the error text shown by the TextInputLayout, or null when it shows none.
     */
    private fun error(id: Int) = login.findViewById<TextInputLayout>(id).error?.toString()

    @Test
    fun teacherSignsInAndReachesTheDashboardWithTheirCourses() {
        signInWith(TEACHER_EMAIL, TEACHER_PASSWORD)
        // peekNextStartedActivity leaves the intent queued, so the next line can take it.
        waitUntil { shadowOf(login).peekNextStartedActivity() != null }
        val next = shadowOf(login).nextStartedActivity
        assertEquals(DashboardActivity::class.java.name, next.component?.className)
        assertEquals(TEACHER_EMAIL, SharedPreferenceUtil.getLoginData().accountInformation?.email)
        assertTrue(login.isFinishing) // Back from the dashboard does not return here
        // The dashboard is built from the very intent that login started.
        val dashboard = Robolectric.buildActivity(DashboardActivity::class.java, next).setup().get()
        waitUntil { screenTexts(dashboard).containsAll(listOf("Physics - Class 11", "Chemistry - Class 12")) }
    }

    @Test
    fun fieldErrorsComeInOrderAndSendNothingWhileRefusalsStayOnTheScreen() {
        // Checks run one field at a time. With both fields empty, and then with a malformed email,
        // only the email error shows. Once the email is valid, the password error appears.
        signInWith("", "")
        assertEquals(login.getString(R.string.error_email_required), error(R.id.tiEmail))
        assertNull(error(R.id.tiPassword))
        signInWith("teacher@pedagogy", "")
        assertEquals(login.getString(R.string.error_invalid_email), error(R.id.tiEmail))
        assertNull(error(R.id.tiPassword))
        signInWith(TEACHER_EMAIL, "")
        assertEquals(login.getString(R.string.error_password_required), error(R.id.tiPassword))
        assertNull(ShadowDialog.getLatestDialog()) // no request: its progress dialog never showed

        // A wrong password does reach the server, and the server's message shows as a toast.
        signInWith(TEACHER_EMAIL, "wrong")
        waitUntil { ShadowToast.getTextOfLatestToast() != null }
        assertEquals("Bad credentials", ShadowToast.getTextOfLatestToast())

        // This account passes the server's credential check but is refused in a dialog. Nothing is
        // stored, nothing is started and the screen stays open.
        signInWith("rahul.verma@pedagogy.test", "Learn@123")
        waitUntil {
            ShadowDialog.getLatestDialog()?.findViewById<TextView>(android.R.id.message)?.text ==
                login.getString(R.string.error_student_login)
        }
        assertFalse(SharedPreferenceUtil.isUserLoggedIn())
        assertNull(shadowOf(login).nextStartedActivity)
        assertFalse(login.isFinishing)
    }

    /** Taps the Google button and hands the stand-in sign-in screen's answer back to the login screen. */
    private fun googleSignIn(account: String?) {
        if (account == null) System.clearProperty(StandInSignInActivity.PROPERTY_ACCOUNT)
        else System.setProperty(StandInSignInActivity.PROPERTY_ACCOUNT, account)
        try {
            login.findViewById<View>(R.id.btnGmail).performClick()
            val request = shadowOf(login).nextStartedActivity
            val picker = Robolectric.buildActivity(StandInSignInActivity::class.java, request).setup().get()
            // The picker's result code and intent go back to login as the answer to the request it
            // started.
            shadowOf(login).receiveResult(request, shadowOf(picker).resultCode, shadowOf(picker).resultIntent)
        } finally {
            System.clearProperty(StandInSignInActivity.PROPERTY_ACCOUNT)
        }
    }

    @Test
    fun googleSignInOfAKnownTeacherReachesTheDashboardAndACancelChangesNothing() {
        // With no account the picker answers without one. Login then starts nothing, shows no
        // dialog and stays signed out.
        googleSignIn(null)
        shadowOf(getMainLooper()).idle()
        assertNull(shadowOf(login).nextStartedActivity)
        assertNull(ShadowDialog.getLatestDialog())
        assertFalse(SharedPreferenceUtil.isUserLoggedIn())

        googleSignIn(TEACHER_EMAIL)
        waitUntil { shadowOf(login).peekNextStartedActivity() != null }
        assertEquals(DashboardActivity::class.java.name, shadowOf(login).nextStartedActivity.component?.className)
        assertEquals(TEACHER_EMAIL, SharedPreferenceUtil.getLoginData().accountInformation?.email)
    }

    @Test
    fun tenLogoTapsShowTheBaseUrlChooserWhoseChoiceIsStoredAndUsed() {
        // Nine logo taps leave the chooser hidden and the tenth shows it.
        val logo = login.findViewById<View>(R.id.imageView)
        val chooser = login.findViewById<View>(R.id.btnChooseBaseUrl)
        repeat(9) { logo.performClick() }
        assertFalse(chooser.isShown)
        logo.performClick()
        assertTrue(chooser.isShown)

        chooser.performClick()
        // Item 1 is clicked through performItemClick with its own view. It must store DATA_URL
        // under baseUrl, set BASE_URL and replace ApiClient.apiInterface.
        val list = (ShadowDialog.getLatestDialog() as AlertDialog).listView
        val client = ApiClient.apiInterface
        list.performItemClick(list.adapter.getView(1, null, list), 1, 1)
        assertEquals(DATA_URL, SharedPreferenceUtil.myPref.getString("baseUrl", null))
        assertEquals(DATA_URL, BASE_URL)
        // assertNotSame shows that the client object was rebuilt, not just the URL stored.
        assertNotSame(client, ApiClient.apiInterface)
        // The rebuilt client no longer reaches the stub server: the teacher's sign-in fails.
        signInWith(TEACHER_EMAIL, TEACHER_PASSWORD)
        // The sign-in fails with a toast, and nothing is stored as logged in.
        waitUntil { ShadowToast.getTextOfLatestToast() != null }
        assertFalse(SharedPreferenceUtil.isUserLoggedIn())
    }
}
