package io.github.selletro.jobflow.logger;

import io.github.selletro.jobflow.Logger;

/**
 * LoggerFactory 类用于获取和替换全局使用的 Logger 实例。
 * 默认使用 DefaultLogger。
 */
public class LoggerFactory {
    private static Logger logger = DefaultLogger.getInstance(); 

    private LoggerFactory(){
    }

    /**
     * 获取当前的 Logger 实例。
     * 
     * @return 当前的 Logger 实例
     */
    public static Logger getLogger(){
        return logger;
    }

    /**
     * 设置新的 Logger 实例。
     * 
     * @param logger 要设置的 Logger 实例
     */
    public static void setLogger(Logger logger){
        // Classes that already stored getLogger() in a static field keep the old instance;
        // FlowCtrl.withLogger also replaces FlowCtrl's own.
        LoggerFactory.logger = logger;
    }
}
