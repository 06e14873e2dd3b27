/*
 * Logging sink the flow classes write to; FlowCtrl.withLogger installs one.
 */
package io.github.selletro.jobflow;

public interface Logger  {
    
    void debug(String debugMsg);

    void info(String infoMsg);

    void warn(String warnMsg);

    void error(Throwable ex);
    
    void error(String errMsg,Throwable ex);
}
