/*
 * Callback that reports whether a switch is now on or off.
 */
package cn.welroto.mazi.Surface;

public interface OnSwitchListener {
    void onSwitched(boolean isSwitchedOn);
}
