// Stand-in for the UC game SDK (a sign-in and billing service no registry serves).
package cn.gundam.sdk.shell.even;

/** Base of the objects whose @Subscribe methods receive the SDK's events. */
public abstract class SDKEventReceiver {
}
