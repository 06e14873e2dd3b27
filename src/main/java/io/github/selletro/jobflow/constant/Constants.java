package io.github.selletro.jobflow.constant;

/**
 * Constants 类定义了与作业流程相关的常量。
 */
public class Constants {
    
    /**
     * FINAL_JOB_ID: 表示最终作业的标识符。
     */
    public static final String FINAL_JOB_ID = "FINAL_JOB";
}
