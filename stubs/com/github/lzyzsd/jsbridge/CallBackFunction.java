// Stand-in for the JS bridge library (com.github.lzyzsd.jsbridge), which no registry serves here.
package com.github.lzyzsd.jsbridge;

/** Takes one answer: from a native handler to the page, or from the page to a native caller. */
public interface CallBackFunction {
    void onCallBack(String data);
}
