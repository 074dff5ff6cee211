// Stand-in for the UC game SDK (a sign-in and billing service no registry serves).
package cn.gundam.sdk.shell.open;

public enum UCOrientation {
    PORTRAIT, LANDSCAPE
}
