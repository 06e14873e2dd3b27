package io.github.selletro.jobflow.constant;

/**
 * BatchStatus 类定义了作业状态的常量，用于表示作业的不同状态。
 */
public class BatchStatus {
    
    /**
     * START: 表示作业已启动但尚未完成。
     */
    public static final int START = 1;
    
    /**
     * COMPLETE_SUCCESS: 表示作业已成功完成。
     */
    public static final int COMPLETE_SUCCESS = 0;
    
    /**
     * COMPLETE_ERROR: 表示作业在执行过程中发生了错误并未能完成。
     */
    public static final int COMPLETE_ERROR = -1;
    
    /**
     * COMPLETE_TIMEOUT: 表示作业未在规定时间内完成。
     */
    public static final int COMPLETE_TIMEOUT = -2;
    
    /**
     * COMPLETE_CANCEL: 表示作业被取消而未完成。
     */
    public static final int COMPLETE_CANCEL = -3;
}
