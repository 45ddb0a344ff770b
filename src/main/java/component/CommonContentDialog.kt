/*
 * Builds its layout in code during init: a white vertical column with the title, the content and a
 * row where cancel and confirm split the width. The text setters fill each view. No listener is
 * set on confirm here, so the owner attaches its action through getConfirmView.
 */
package component

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.view.Gravity
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView

/** A dialog with a title, a text, and cancel (closes it) and confirm buttons; the owner sets what confirm does. */
class CommonContentDialog(context: Context, theme: Int) : Dialog(context, theme) {
    private val title = TextView(context).apply { textSize = 17f; setTextColor(Color.BLACK) }
    /**
     * The padding values are pixels, not dp.
     */
    private val content = TextView(context).apply { setPadding(0, 24, 0, 24) }
    /**
     * Cancel only dismisses; there is no cancel callback.
     */
    private val cancel = Button(context).apply { setOnClickListener { dismiss() } }
    private val confirm = Button(context)

    init {
        setContentView(LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            gravity = Gravity.CENTER_HORIZONTAL
            setBackgroundColor(Color.WHITE)
            setPadding(40, 40, 40, 24)
            addView(title)
            addView(content)
            addView(LinearLayout(context).apply {
                // Width 0 with weight 1 gives each button half the row; -2 is WRAP_CONTENT for the
                // height.
                addView(cancel, LinearLayout.LayoutParams(0, -2, 1f))
                addView(confirm, LinearLayout.LayoutParams(0, -2, 1f))
            })
        })
    }

    fun setTitleText(text: String) {
        title.text = text
    }

    fun setContentText(text: String) {
        content.text = text
    }

    fun setCancelText(text: String) {
        cancel.text = text
    }

    fun setConfirmText(text: String) {
        confirm.text = text
    }

    fun getConfirmView(): View = confirm
}
