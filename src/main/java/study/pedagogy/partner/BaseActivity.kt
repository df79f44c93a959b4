package study.pedagogy.partner

import android.content.Intent
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import study.pedagogy.partner.api.ErrorHandler
import study.pedagogy.partner.api.model.BaseResponse
import study.pedagogy.partner.login.LoginActivity
import study.pedagogy.partner.util.CommonDialogs
import study.pedagogy.partner.util.MyRoleUtils
import study.pedagogy.partner.util.SharedPreferenceUtil
import study.pedagogy.partner.util.showToast

/**
 * Base of the app's screens: a click listener subclasses extend (call super.onClick), a blocking
 * loading dialog, the check of an API answer, and logout.
 */
open class BaseActivity : AppCompatActivity(), View.OnClickListener {

    private val progressDialog by lazy {
        CommonDialogs.initLoadingDialog(this)
    }

    override fun onClick(v: View?) {
    }

    fun showProgress() {
        if (!isFinishing && !progressDialog.isShowing) {
            progressDialog.show()
        }
    }

    fun hideProgress() {
        if (progressDialog.isShowing) {
            progressDialog.dismiss()
        }
    }

    /**
     * A null answer counts as failure with no message; a failed answer shows its message as a
     * toast when showError is true.
     */
    fun isSuccess(baseResponse: BaseResponse?, showError: Boolean = true): Boolean {
        baseResponse ?: return false
        if (!baseResponse.isSuccess && showError) {
            showToast(ErrorHandler.getErrorMessage(this, baseResponse))
        }
        return baseResponse.isSuccess
    }

    /** Forgets the signed-in user and their role (the chosen server and oEmbed address are kept) and opens the login screen alone. */
    fun logoutUserNRedirectToLoginScreen() {
        SharedPreferenceUtil.clearPreferenceOnLogout(arrayListOf("baseUrl", "oembedUrl"))
        MyRoleUtils.myRoleLiveData.value = null
        val intent = Intent(this, LoginActivity::class.java)
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
        startActivity(intent)
        finish()
    }
}
