package component

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.view.View
import android.view.ViewGroup
import com.zm.libSettings.R
import component.layout.PermissionDialogLayout

/**
 * The app's notice dialog (its body is PermissionDialogLayout): an icon over a rounded card with an
 * optional warning icon, a title and a text; then either one button that closes it
 * (setCommonButtonText), or a negative button that closes it and a positive one whose click the
 * caller sets (getPositiveButton, once shown).
 */
class CommonDialog(context: Context) : Dialog(context, R.style.NoBackGroundDialog) {
    private val body = PermissionDialogLayout(context as Activity, this)

    fun setIconRes(res: Int) = body.setIconRes(res)

    fun setWarnIconRes(res: Int) = body.setWarnIconRes(res)

    fun setTitleText(text: String) = body.setTitle(text)

    fun setContentText(text: String) = body.setContent(text)

    fun setNegativeText(text: String) = body.setCancelText(text)

    fun setPositiveText(text: String) = body.setExtraText(text)

    fun setCommonButtonText(text: String) = body.setConfirmText(text)

    /** The positive button: null before show() or without a positive text. */
    fun getPositiveButton(): View? = body.extraButton

    override fun show() {
        setContentView(body.container)
        window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        super.show()
    }
}
