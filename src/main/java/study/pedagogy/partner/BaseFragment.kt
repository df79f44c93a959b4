package study.pedagogy.partner

import android.view.View
import androidx.fragment.app.Fragment
import study.pedagogy.partner.api.model.BaseResponse

/** Base of the app's fragments; progress and answer checks go through the host BaseActivity. */
open class BaseFragment : Fragment(), View.OnClickListener {

    override fun onClick(v: View?) {
    }

    fun showProgress() {
        (activity as? BaseActivity)?.showProgress()
    }

    fun hideProgress() {
        (activity as? BaseActivity)?.hideProgress()
    }

    fun isSuccess(baseResponse: BaseResponse?, showError: Boolean = true): Boolean =
        (activity as? BaseActivity)?.isSuccess(baseResponse, showError)
            ?: (baseResponse?.isSuccess == true)
}
