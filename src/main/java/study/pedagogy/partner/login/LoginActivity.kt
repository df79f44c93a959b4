/*
 * Signs a partner in with email and password or with a Google account, and sends a successful
 * sign-in to the dashboard. Both paths call LoginViewModel, whose LiveData emits ApiResponse
 * Loading, Success or Error states; these toggle the progress indicator and decide the outcome.
 * The Google path runs through an activity result launcher, and the picked account becomes a
 * SocialLoginReqModel for the social login call. A successful login is stored through
 * SharedPreferenceUtil before DashboardActivity starts and finishAffinity closes this screen. A
 * chooser that appears after repeated logo taps stores a new base URL and reinitialises ApiClient.
 */
package study.pedagogy.partner.login

import android.app.Activity
import android.os.Bundle
import android.view.View
import androidx.activity.result.contract.ActivityResultContracts
import androidx.activity.viewModels
import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.Observer
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.google.android.gms.auth.api.signin.GoogleSignInClient
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.android.gms.common.api.ApiException
import com.google.android.gms.tasks.Task
import com.google.gson.Gson
import kotlinx.android.synthetic.main.activity_login.*
import org.json.JSONObject
import study.pedagogy.partner.BaseActivity
import study.pedagogy.partner.R
import study.pedagogy.partner.analytics.AnalyticsUtil
import study.pedagogy.partner.api.ApiClient
import study.pedagogy.partner.api.ApiResponse
import study.pedagogy.partner.api.ErrorHandler
import study.pedagogy.partner.api.model.LoginModel
import study.pedagogy.partner.api.model.MyRoleRes
import study.pedagogy.partner.api.model.SocialLoginReqModel
import study.pedagogy.partner.api.model.SocialLoginRes
import study.pedagogy.partner.dashboard.DashboardActivity
import study.pedagogy.partner.login.viewmodel.LoginViewModel
import study.pedagogy.partner.util.ATIT_URL
import study.pedagogy.partner.util.CommonDialogs
import study.pedagogy.partner.util.DATA_URL
import study.pedagogy.partner.util.DEMO_URL
import study.pedagogy.partner.util.IS_DEBUG
import study.pedagogy.partner.util.LIVE_URL
import study.pedagogy.partner.util.Logger
import study.pedagogy.partner.util.VIMAL_URL
import study.pedagogy.partner.util.getClassName
import study.pedagogy.partner.util.getTrimText
import study.pedagogy.partner.util.initBaseUrl
import study.pedagogy.partner.util.launchActivity
import study.pedagogy.partner.util.nullSafe
import study.pedagogy.partner.util.set
import study.pedagogy.partner.util.SharedPreferenceUtil
import study.pedagogy.partner.util.showToast
import study.pedagogy.partner.util.Utils
import study.pedagogy.partner.util.visible

class LoginActivity : BaseActivity(), View.OnClickListener {

    private val loginViewModel: LoginViewModel by viewModels()
    /**
     * Counts taps on the logo. Nothing shown resets it, so once it reaches 10 every later tap
     * leaves the chooser button visible.
     */
    private var counterOfChooseBaseUrl = 0

    /**
     * Built lazily on the first Google login, when the activity already exists as the Context that
     * getString and getClient need.
     */
    private val googleSignInClient by lazy { initGoogleLogin() }
    /**
     * Registered as a field initializer because registerForActivityResult must be called before
     * the activity is started. A non-OK result, such as a closed picker, or a result with no
     * intent does nothing.
     */
    private val googleLoginLauncher = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { result ->
        if (result.resultCode == Activity.RESULT_OK) {
            // The Task already holds either the chosen account or the sign-in failure, and
            // handleGoogleSignIn unwraps it.
            val task: Task<GoogleSignInAccount>? = result.data?.let {
                GoogleSignIn.getSignedInAccountFromIntent(it)
            }
            if (task != null) {
                handleGoogleSignIn(task)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_login)
        init()
    }

    /**
     * Sends all four clickable views to the shared onClick. Debug builds prefill both fields with
     * sample credentials.
     */
    fun init() {
        btnSignIn.setOnClickListener(this)
        btnGmail.setOnClickListener(this)
        imageView.setOnClickListener(this)
        btnChooseBaseUrl.setOnClickListener(this)

        if (IS_DEBUG) {
            editEmail.setText("demo.partner@example.com")
            editPassword.setText("DEMO_PASSWORD")
        }
    }

    /**
     * requestIdToken with the client id from resources makes the returned account carry an ID
     * token, which is later sent in the social login request.
     */
    private fun initGoogleLogin(): GoogleSignInClient {
        val gso = GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
            .requestEmail()
            .requestIdToken(getString(R.string.google_login_token))
            .build()
        return GoogleSignIn.getClient(this, gso)
    }

    override fun onClick(view: View?) {
        // A null view or an unknown id matches no branch and is ignored.
        when (view?.id) {
            R.id.btnSignIn -> loginWithEmail()
            R.id.btnGmail -> doGoogleLogin()
            R.id.imageView -> {
                // Tapping the logo ten times reveals the base URL chooser
                counterOfChooseBaseUrl++
                if (counterOfChooseBaseUrl >= 10) {
                    btnChooseBaseUrl.visible()
                }
            }
            R.id.btnChooseBaseUrl -> chooseBaseUrl()
        }
    }

    private fun loginWithEmail() {
        // The connectivity check runs before validation, so an offline tap shows only the
        // connection toast and no field errors.
        if (!Utils.isOnLine(this)) {
            showToast(getString(R.string.error_msg_no_internet_connection))
            return
        }

        if (checkValidation()) {
            // The LiveData is observed with this activity as lifecycle owner, so updates stop once
            // the activity is destroyed.
            loginViewModel.loginWithEmail(
                editEmail.getTrimText(),
                editPassword.getTrimText()
            ).observe(this, Observer {
                when (it) {
                    is ApiResponse.Loading -> {
                        showProgress()
                    }
                    is ApiResponse.Success -> {
                        hideProgress()
                        val response = it.data as LoginModel
                        // A role of 3 gets a one-button dialog and nothing is stored. Any other
                        // role is saved and leads to the dashboard.
                        if (response.role == 3) {
                            CommonDialogs.showOneButtonAlertDialog(
                                this,
                                getString(R.string.error_student_login)
                            )
                        } else {
                            saveLoginDataNRedirectToNextScreen(response)
                            // finishAffinity inside the previous call does not interrupt this
                            // callback, so the Gson-serialised response still reaches analytics.
                            AnalyticsUtil.addUserProperty(JSONObject(Gson().toJson(response)))
                        }
                    }
                    is ApiResponse.Error -> {
                        hideProgress()
                        val errMsg = ErrorHandler.getErrorMessage(this, it.exception)
                        Logger.v(getClassName(), "Fail API call: $errMsg")
                        showToast(errMsg)
                    }
                }
            })
        }
    }

    private fun loginWithSocial(socialLoginReqModel: SocialLoginReqModel) {

        if (!Utils.isOnLine(this)) {
            showToast(getString(R.string.error_msg_no_internet_connection))
            return
        }

        loginViewModel.loginWithSocial(
            socialLoginReqModel
        ).observe(this, Observer {
            when (it) {
                is ApiResponse.Loading -> {
                    showProgress()
                }
                is ApiResponse.Success -> {
                    hideProgress()
                    val res = it.data as SocialLoginRes
                    // A Success whose isSuccess() is false hides the progress indicator and shows
                    // nothing else.
                    if (res.isSuccess()) {
                        saveLoginDataNRedirectToNextScreen(res.loginModel)
                        // A null loginModel skips both saving and analytics.
                        res.loginModel?.let { m -> AnalyticsUtil.addUserProperty(JSONObject(Gson().toJson(m))) }
                    }
                }
                is ApiResponse.Error -> {
                    hideProgress()
                    val errMsg = ErrorHandler.getErrorMessage(this, it.exception)
                    Logger.v(getClassName(), "Fail API call: $errMsg")
                    showToast(errMsg)
                }
            }
        })
    }

    /**
     * A null model does nothing and leaves the user on this screen. Data is saved before the
     * dashboard launches. finishAffinity removes this activity and the ones below it in the task,
     * so Back does not return to login.
     */
    private fun saveLoginDataNRedirectToNextScreen(loginModel: LoginModel?) {
        loginModel?.let {
            SharedPreferenceUtil.saveLoginData(it)
            AnalyticsUtil.setAmplitudeClient()
            launchActivity<DashboardActivity>()
            finishAffinity()
        }
    }

    private fun getMyRoleData() {

        if (!Utils.isOnLine(this)) {
            showToast(getString(R.string.error_msg_no_internet_connection))
            // Unlike the other offline checks here, this one also clears the stored preferences.
            SharedPreferenceUtil.deleteAllPrefExcept()
            return
        }

        loginViewModel.getMyRoleData().observe(this, Observer {
            when (it) {
                is ApiResponse.Loading -> {
                    showProgress()
                }
                is ApiResponse.Success -> {
                    hideProgress()
                    val myRoleRes = it.data as MyRoleRes
                    // A failed role lookup clears the stored preferences instead of opening the
                    // dashboard, and so does an Error below.
                    if (myRoleRes.isSuccess()) {
                        SharedPreferenceUtil.saveMyRoleData(myRoleRes.myRole)
                        launchActivity<DashboardActivity>()
                        finishAffinity()
                    } else {
                        removeLoginDataFromPref()
                    }
                }
                is ApiResponse.Error -> {
                    hideProgress()
                    removeLoginDataFromPref()
                    showToast(ErrorHandler.getErrorMessage(this, it.exception))
                }
            }
        })
    }

    private fun removeLoginDataFromPref() {
        SharedPreferenceUtil.deleteAllPrefExcept()
    }

    /**
     * Only the first failing check sets an error. For example, an empty email sets tiEmail's
     * error, and the password is not examined.
     */
    private fun checkValidation(): Boolean {

        var isValidate = true

        if (editEmail.getTrimText().isEmpty()) {
            tiEmail.error = getString(R.string.error_email_required)
            isValidate = false
        } else if (!Utils.isValidEmail(editEmail.getTrimText())) {
            tiEmail.error = getString(R.string.error_invalid_email)
            isValidate = false
        } else if (editPassword.getTrimText().isEmpty()) {
            tiPassword.error = getString(R.string.error_password_required)
            isValidate = false
        }

        return isValidate
    }

    private fun doGoogleLogin() {

        if (!Utils.isOnLine(this)) {
            showToast(getString(R.string.error_msg_no_internet_connection))
            return
        }

        // Signing out first clears the cached account, so the picker asks again each time instead
        // of reusing the last choice.
        googleSignInClient.signOut()

        googleLoginLauncher.launch(googleSignInClient.signInIntent)
    }

    private fun handleGoogleSignIn(completedTask: Task<GoogleSignInAccount>) {
        try {
            // getResult rethrows a sign-in failure as ApiException. The catch below only prints
            // the stack trace, so the user sees no message.
            val account = completedTask.getResult(ApiException::class.java)
            Logger.v(
                getClassName(),
                "Email: ${account.email}, id: ${account.id}"
            )

            // Provider "google", then email, ID token and account id, each nullable field passed
            // through nullSafe.
            loginWithSocial(
                SocialLoginReqModel(
                    "google",
                    account.email.nullSafe(),
                    account.idToken.nullSafe(),
                    account.id.nullSafe()
                )
            )

        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun chooseBaseUrl() {
        // The dialog lists these five constants in this order, so the tapped index maps directly
        // back into the array.
        val baseUrls = arrayOf(LIVE_URL, DATA_URL, DEMO_URL, ATIT_URL, VIMAL_URL)
        val builder = AlertDialog.Builder(this)
        builder.setTitle("Choose Base Url")
        // which is the index of the tapped entry in baseUrls. The choice is stored under "baseUrl"
        // before initBaseUrl and ApiClient.init run.
        builder.setItems(baseUrls) { _, which ->
            SharedPreferenceUtil.myPref.set("baseUrl", baseUrls[which])
            initBaseUrl()
            ApiClient.init(this)
        }
        builder.create().show()
    }
}
