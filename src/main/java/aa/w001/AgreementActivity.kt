package aa.w001

import android.os.Bundle
import com.alibaba.android.arouter.facade.annotation.Route
import com.lib.common.BaseActivity
import configs.RoutePaths

/**
 * Shows an agreement page (the web page route with the "url" extra) on its own, so the privacy
 * dialog's links work before MainActivity exists.
 */
@Route(path = RoutePaths.MINE_SECRETS_HW)
class AgreementActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Only on a fresh create; a recreated activity (saved state present) does not route to the
        // web page a second time.
        if (savedInstanceState == null) {
            mRouter?.navigateWithParams(RoutePaths.TASK_PAGE, mapOf("url" to intent.getStringExtra("url")))
        }
    }
}
