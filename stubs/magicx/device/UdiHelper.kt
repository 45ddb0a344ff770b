/*
 * Stand-in for the magicx device-id SDK's UDI helper (see DeviceSdk): listeners wait for the UDI;
 * start() hands the UDI to the device sync.
 */
package magicx.device

import java.util.concurrent.CopyOnWriteArrayList

object UdiHelper {
    interface OnUdiReceiveListener {
        fun onUDIReceive()
    }

    private val listeners = CopyOnWriteArrayList<OnUdiReceiveListener>()

    /** The listener is told once: at once when the UDI is made already, else when it is. */
    fun addListener(listener: OnUdiReceiveListener) {
        if (DeviceSdk.getUdi().isNotEmpty()) listener.onUDIReceive() else listeners.add(listener)
    }

    internal fun received() {
        val waiting = listeners.toList()
        listeners.clear()
        waiting.forEach { it.onUDIReceive() }
    }

    /** Starts the device sync with the UDI made. */
    fun start() {
        DeviceSync.sync(DeviceSdk.getUdi())
    }
}
