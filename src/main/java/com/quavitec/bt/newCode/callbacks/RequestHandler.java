package com.quavitec.bt.newCode.callbacks;

/**
 * An activity provider that handles a request by its code
 */

public interface RequestHandler<T> extends ActivityProvider {

    /**
     * Called with the code of the request to handle.
     */
    void handleRequest(int requestCode);

}
