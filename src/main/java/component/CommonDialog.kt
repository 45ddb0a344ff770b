/*
 * Wraps PermissionDialogLayout in a borderless Dialog. The setters pass texts and icons straight
 * to the layout, which exists from construction, so they work before show(). onCreate then
 * attaches the layout's view and sizes the window.
 */
package component

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.ViewGroup
import android.widget.TextView
import com.zm.clean.R
import component.layout.PermissionDialogLayout

/**
 * A notice: an icon over a card with a title, a text and either one button that closes it
 * (setCommonButtonText) or a negative and a positive one (the positive's click is the caller's).
 * Its body is PermissionDialogLayout; set the texts before show().
 */
class CommonDialog(context: Context) : Dialog(context, R.style.NoBackGroundDialog) {
    /**
     * Built in the constructor so the setters have a view to fill before onCreate. The context
     * must be an Activity, else this cast throws ClassCastException.
     */
    private val body = PermissionDialogLayout(context as Activity, this)

    fun setIconRes(res: Int) = body.setIconRes(res)

    fun setWarnIconRes(res: Int) = body.setWarnIconRes(res)

    fun setTitleText(text: String) = body.setTitle(text)

    fun setContentText(text: String) = body.setContent(text)

    fun setCommonButtonText(text: String) = body.setConfirmText(text)

    fun setNegativeText(text: String) = body.setCancelText(text)

    fun setPositiveText(text: String) = body.setExtraText(text)

    /** The positive button, once shown. */
    fun getPositiveButton(): TextView? = body.extraButton

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(body.container)
        // Spans the screen's full width while the height follows the card's content.
        window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
    }
}
