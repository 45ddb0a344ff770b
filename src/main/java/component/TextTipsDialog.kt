/*
 * A DialogFragment that holds its title, text and confirm action in fields until its view exists,
 * then copies them in once in onViewCreated. Subclasses such as NewcomerDialog fill them in their
 * init.
 */
package component

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import com.zm.clean.R

/** A dialog of a title, a text and a confirm button; set them before it shows. */
open class TextTipsDialog : DialogFragment() {
    private var title = ""
    private var content = ""
    /**
     * By default confirm only closes the dialog; dismissAllowingStateLoss also works after the
     * host's state is saved.
     */
    private var onConfirm: () -> Unit = { dismissAllowingStateLoss() }

    fun setTitleText(text: String) {
        title = text
    }

    fun setContentText(text: String) {
        content = text
    }

    fun setOnConfirmClick(block: () -> Unit) {
        onConfirm = block
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The style must be set before the dialog is built, which is why this happens in onCreate
        // rather than onViewCreated.
        setStyle(STYLE_NORMAL, R.style.NoBackGroundDialog)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.dialog_text_tips, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // The fields are read only here, so text set after the view exists never reaches the
        // screen.
        view.findViewById<TextView>(R.id.tv_title).text = title
        view.findViewById<TextView>(R.id.tv_content).text = content
        view.findViewById<TextView>(R.id.tv_confirm).setOnClickListener { onConfirm() }
        view.findViewById<View>(R.id.img_close).setOnClickListener { dismissAllowingStateLoss() }
    }

    companion object {
        fun newInstance(): TextTipsDialog = TextTipsDialog()
    }
}
