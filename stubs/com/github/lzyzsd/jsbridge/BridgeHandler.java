// Stand-in for the JS bridge library (com.github.lzyzsd.jsbridge), which no registry serves here.
package com.github.lzyzsd.jsbridge;

/** A native handler that the page calls by name. */
public interface BridgeHandler {
    void handler(String data, CallBackFunction function);
}
