/* Stand-in for the ad layer's rendered ad (see ad.repository.AdConfigManager): none is ever rendered. */
package ad

class AdView {
    private var show: () -> Unit = {}
    private var close: () -> Unit = {}
    private var complete: () -> Unit = {}
    private var noAd: () -> Unit = {}
    private var render: () -> Unit = {}
    private var timeout: () -> Unit = {}

    fun onShow(block: () -> Unit) {
        show = block
    }

    fun onClose(block: () -> Unit) {
        close = block
    }

    fun onComplete(block: () -> Unit) {
        complete = block
    }

    /** The ad failed: no fill, or it could not be drawn. */
    fun onNoAd(block: () -> Unit) {
        noAd = block
    }

    fun onRender(block: () -> Unit) {
        render = block
    }

    fun onTimeout(block: () -> Unit) {
        timeout = block
    }

    fun pause() {}

    fun resume() {}

    fun destroy() {}
}
