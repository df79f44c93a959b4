package study.pedagogy.partner

import android.app.Application
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.EventBusException
import study.pedagogy.partner.api.ApiClient
import study.pedagogy.partner.ui.FontManager
import study.pedagogy.partner.util.SharedPreferenceUtil
import study.pedagogy.partner.util.initBaseUrl

class PartnerApplication : Application() {

    companion object {
        /** Version code of the installed build, compared with the server's minimum. */
        val appVersionCode: Int = BuildConfig.VERSION_CODE
    }

    override fun onCreate() {
        super.onCreate()
        SharedPreferenceUtil.init(this)
        initBaseUrl()
        ApiClient.init(this)
        try {
            EventBus.builder().addIndex(MyEventBusIndex()).installDefaultEventBus()
        } catch (e: EventBusException) {
            // The default bus exists already (an earlier start in this process installed it).
        }
        FontManager.init(this)
    }
}
