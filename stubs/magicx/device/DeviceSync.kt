/*
 * Stand-in for the magicx device-id SDK's device sync (see DeviceSdk). The device server it would
 * ask is not rebuilt: a sync answers the UDI it was given and no "qid" (channel id), with
 * success = false and a "reason" when there is no UDI.
 */
package magicx.device

object DeviceSync {
    interface Listener {
        fun onSync(success: Boolean, map: Map<String, String>)
    }

    private var listener: Listener? = null

    fun setListener(listener: Listener) {
        this.listener = listener
    }

    internal fun sync(udi: String) {
        if (udi.isEmpty()) listener?.onSync(false, mapOf("reason" to "no udi"))
        else listener?.onSync(true, mapOf("udi" to udi))
    }
}
