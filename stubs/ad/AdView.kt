/* Stand-in for the ad layer's rendered ad (see ad.repository.AdConfigManager): none is ever rendered. */
package ad

class AdView {
    private var show: () -> Unit = {}
    private var close: () -> Unit = {}
    private var complete: () -> Unit = {}

    fun onShow(block: () -> Unit) {
        show = block
    }

    fun onClose(block: () -> Unit) {
        close = block
    }

    fun onComplete(block: () -> Unit) {
        complete = block
    }

    fun pause() {}

    fun resume() {}

    fun destroy() {}
}
