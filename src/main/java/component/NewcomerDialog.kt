/*
 * A TextTipsDialog whose title and text are fixed at construction; confirm keeps its default
 * close.
 */
package component

/** The newcomer task's invitation: a first junk clean earns the newcomer's coins. */
class NewcomerDialog : TextTipsDialog() {
    init {
        setTitleText("新人福利")
        setContentText("完成一次垃圾清理，即可领取新人金币奖励")
    }

    companion object {
        fun newInstance(): NewcomerDialog = NewcomerDialog()
    }
}
