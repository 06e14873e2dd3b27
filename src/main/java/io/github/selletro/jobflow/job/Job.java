package io.github.selletro.jobflow.job;

/**
 * Job 接口定义了作业的基本执行规范。
 * 实现此接口的类需要提供具体的执行逻辑，以便在作业流程中进行调用。
 */
public interface Job {
    
    /**
     * execute: 执行作业的主要逻辑。
     *
     * @throws Throwable 如果作业执行过程中发生任何错误，则抛出异常。
     */
    void execute() throws Throwable;
}
