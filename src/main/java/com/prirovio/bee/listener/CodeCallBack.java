/*
 * Callback that receives a single code string through ListenerManager.sendData.
 */
package com.prirovio.bee.listener;

public interface CodeCallBack {
    void codeCallBack(final String code);
}
