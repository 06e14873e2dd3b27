package io.github.selletro.jobflow.logger;

import io.github.selletro.jobflow.Logger;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * DefaultLogger 类实现了 Logger 接口，提供了一个默认的日志记录器实现。
 * 该类采用单例模式，确保全局只有一个实例，并根据当前日志级别输出不同类型的日志信息。
 */
public class DefaultLogger implements Logger {

    // 日志级别常量
    public static final int LEVEL_DEBUG = 0;
    public static final int LEVEL_INFO = 1;
    public static final int LEVEL_WARN = 2;
    public static final int LEVEL_ERROR = 3;

    // 单例实例
    private static DefaultLogger instance = new DefaultLogger();

    /**
     * A message prints only when its level is at least currentLevel; at LEVEL_DEBUG every level
     * prints.
     */
    private int currentLevel = LEVEL_DEBUG;

    /**
     * 私有构造函数，防止外部实例化。
     */
    private DefaultLogger() {
    }

    /**
     * 获取 DefaultLogger 的唯一实例。
     * @return DefaultLogger 实例
     */
    public static DefaultLogger getInstance() {
        return instance;
    }

    /**
     * 记录调试级别的日志信息。
     * @param message 要记录的日志消息
     */
    public void debug(String message) {
        if (currentLevel > LEVEL_DEBUG) {
            return;
        }
        System.out.println(getMessageHeader() + message);
    }

    /**
     * 记录信息级别的日志信息。
     * @param message 要记录的日志消息
     */
    public void info(String message) {
        if (currentLevel > LEVEL_INFO) {
            return;
        }
        System.out.println(getMessageHeader() + message);
    }
    
    /**
     * 记录警告级别的日志信息。
     * @param message 要记录的日志消息
     */
    public void warn(String message) {
        if (currentLevel > LEVEL_WARN) {
            return;
        }
        System.out.println(getMessageHeader() + message);
    }

    /**
     * 记录错误级别的日志信息。
     * @param th 异常对象，用于记录详细的错误信息
     */
    public void error(Throwable th) {
        // With the highest level being 3, errors are suppressed only when currentLevel exceeds 3.
        if (currentLevel > LEVEL_ERROR) {
            return;
        }
        // Stack traces go to standard error, while message lines go to standard output, so the two
        // may interleave.
        th.printStackTrace();
    }

    /**
     * 记录错误级别的日志信息，包含自定义消息和异常对象。
     * @param message 自定义错误消息
     * @param th 异常对象，用于记录详细的错误信息
     */
    public void error(String message, Throwable th) {
        if (currentLevel > LEVEL_ERROR) {
            return;
        }
        System.out.println(getMessageHeader() + message);
        th.printStackTrace();
    }

    /**
     * 获取日志消息的头部信息，包括时间戳和固定标签。
     * @return 格式化后的日志消息头部字符串
     */
    private String getMessageHeader() {
        // A new formatter per call, because SimpleDateFormat is not thread-safe and loggers are
        // called from several job threads.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss.SSS");
        return sdf.format(new Date()) + " [SelleTro_JobFlow] ";
    }
}
