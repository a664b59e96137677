// Stand-in for a class of the IM SDK (cn.jpush.im), which no registry serves here; h.java uses it.
package cn.jpush.im.api;

/** Told the outcome of an operation: 0 for success, else an error code. */
public abstract class BasicCallback {
    public abstract void gotResult(int status, String desc);
}
