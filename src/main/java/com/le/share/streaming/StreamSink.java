/*
 * Contract for a stream output that is opened, checked for readiness and closed.
 */
package com.le.share.streaming;

import java.io.IOException;

public interface StreamSink {
    public boolean isReady();
    
    public void open() throws IOException;
    
    public void close();
}
