/*
 * Holds a listed file's path, its size in bytes and its checked state.
 */
package data

/** A file of the device as the slimming tab lists it; [select] while the user has it checked. */
class AllFileEntity(val path: String?, val size: Long) {
    var select = false
}
