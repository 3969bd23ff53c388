// Stand-in for the Youmi ad SDK's AdSize: banner sizes; FIT_SCREEN fills the width.
package net.youmi.android.banner;

public enum AdSize {
    FIT_SCREEN
}
