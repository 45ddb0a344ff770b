/*
 * Holds one row of a security check: a fixed name, a scan state and whether the done icon shows.
 * AccountOrPayAdapter reads it; the state and the icon are changed as the check moves on.
 */
package com.zm.module.clean.data;

/** A row of a security check (or of the virus scan): its name, its state and whether its done icon shows. */
public class SecurityAccountOrPay {
    /**
     * The three states a row moves through; AccountOrPayAdapter treats any other value as waiting.
     */
    public static final int DONE = 0;
    public static final int SCANNING = 1;
    public static final int WAITING = 2;

    private final String name;
    private boolean iconShow;
    private int scanState;

    public SecurityAccountOrPay(String name) {
        // A new row is waiting and its done icon is hidden.
        this(name, false, WAITING);
    }

    public SecurityAccountOrPay(String name, boolean iconShow, int scanState) {
        this.name = name;
        this.iconShow = iconShow;
        // The state is not checked against the constants.
        this.scanState = scanState;
    }

    public String getName() {
        return name;
    }

    public boolean isIconShow() {
        return iconShow;
    }

    public void setIconShow(boolean iconShow) {
        // Set separately from the state, so a row can be DONE with its icon still hidden.
        this.iconShow = iconShow;
    }

    public int getScanState() {
        return scanState;
    }

    public void setScanState(int scanState) {
        this.scanState = scanState;
    }
}
