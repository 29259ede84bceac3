/*
 * Logging front end over WnsClientLog with one process-wide level threshold and an optional
 * listener. Each level method joins its arguments into one space-separated string and forwards it
 * with the tag, and the throwable if given, to the matching WnsClientLog call. It then passes the
 * same text to sLiveLogListener when one is set. setLogLevel changes the threshold for every later
 * call.
 */
package com.tencent.qgame.live.util;

import com.tencent.wns.client.log.WnsClientLog;

/**
 * 封装底层Log接口，便于统一管理
 */

public class LiveLog {

    /**
     * 日志等级 verbose -> error
     * 通过等级来区分日志的重要度
     */
    public static final int LEVEL_VERBOSE = 0; // 普通,方便打印调试信息.
    /**
     * Levels rise with severity, and a message is emitted when the current level is at or below
     * the message's own level.
     */
    public static final int LEVEL_DEBUG = 1; // 详细信息,方便打印调试信息.
    public static final int LEVEL_INFO = 2; // 一般信息.
    public static final int LEVEL_WARN = 3; // 警告, 一般不是错误，但是希望被修改和被注意的日志.
    public static final int LEVEL_ERROR = 4; // 错误,会导致功能或逻辑出现错误的日志.

    private static final String TAG = "QGameLive";

    /**
     * 默认日志级别. verbose
     */
    public static final int DEFAULT_LOG_LEVEL = LEVEL_VERBOSE;

    /**
     * 当前日志级别，低于该级别的日志不打印
     */
    private static int sLogLevel = DEFAULT_LOG_LEVEL;

    /**
     * 日志拦截器
     */
    public static LiveLogListener sLiveLogListener;

    /**
     * 设置日志等级
     */
    public static void setLogLevel(int level) {
        // Not validated: any value above LEVEL_ERROR (4) silences all output, and any negative
        // value behaves like LEVEL_VERBOSE.
        sLogLevel = level;
    }

    // INFO

    public static void i(String tag, Object... message) {
        // With the level set to LEVEL_WARN (3), 3 <= 2 fails and info is dropped, while w passes
        // because 3 <= 3. The message is built only after this check, so dropped calls skip
        // appendString.
        if (sLogLevel <= LEVEL_INFO) {
            String info = appendString(message);
            WnsClientLog.i(tag, info);
            // The listener receives only the joined text, not the tag or the throwable, and it is
            // called after the WnsClientLog write.
            if (sLiveLogListener != null) {
                sLiveLogListener.log(info);
            }
        }
    }

    public static void i(String tag, Throwable t, Object... message) {
        if (sLogLevel <= LEVEL_INFO) {
            String info = appendString(message);
            WnsClientLog.i(tag, info, t);
            if (sLiveLogListener != null) {
                sLiveLogListener.log(info);
            }
        }
    }

    // DEBUG

    public static void d(String tag, Object... message) {
        if (sLogLevel <= LEVEL_DEBUG) {
            String info = appendString(message);
            WnsClientLog.d(tag, info);
            if (sLiveLogListener != null) {
                sLiveLogListener.log(info);
            }
        }
    }

    public static void d(String tag, Throwable t, Object... message) {
        if (sLogLevel <= LEVEL_DEBUG) {
            String info = appendString(message);
            WnsClientLog.d(tag, info, t);
            if (sLiveLogListener != null) {
                sLiveLogListener.log(info);
            }
        }
    }

    // VERBOSE

    public static void v(String tag, Object... message) {
        if (sLogLevel <= LEVEL_VERBOSE) {
            String info = appendString(message);
            WnsClientLog.v(tag, info);
            if (sLiveLogListener != null) {
                sLiveLogListener.log(info);
            }
        }
    }

    public static void v(String tag, Throwable t, Object... message) {
        if (sLogLevel <= LEVEL_VERBOSE) {
            String info = appendString(message);
            WnsClientLog.v(tag, info, t);
            if (sLiveLogListener != null) {
                sLiveLogListener.log(info);
            }
        }
    }

    // WARNING

    public static void w(String tag, Object... message) {
        if (sLogLevel <= LEVEL_WARN) {
            String info = appendString(message);
            WnsClientLog.w(tag, info);
            if (sLiveLogListener != null) {
                sLiveLogListener.log(info);
            }
        }
    }

    public static void w(String tag, Throwable t, Object... message) {
        if (sLogLevel <= LEVEL_WARN) {
            String info = appendString(message);
            WnsClientLog.w(tag, info, t);
            if (sLiveLogListener != null) {
                sLiveLogListener.log(info);
            }
        }
    }

    // ERROR
    public static void e(String tag, Object... message) {
        if (sLogLevel <= LEVEL_ERROR) {
            String info = appendString(message);
            WnsClientLog.e(tag, info);
            if (sLiveLogListener != null) {
                sLiveLogListener.log(info);
            }
        }
    }

    /**
     * Takes a ready String and skips appendString, so no trailing space is added. A call like
     * e(tag, "msg", t) resolves here rather than to the varargs overloads, because Java prefers a
     * match that needs no varargs.
     */
    public static void e(String tag, String info, Throwable t) {
        if (sLogLevel <= LEVEL_ERROR) {
            WnsClientLog.e(tag, info, t);
            if (sLiveLogListener != null) {
                sLiveLogListener.log(info);
            }
        }
    }

    public static void e(String tag, Throwable t, Object... message) {
        if (sLogLevel <= LEVEL_ERROR) {
            String info = appendString(message);
            WnsClientLog.e(tag, info, t);
            if (sLiveLogListener != null) {
                sLiveLogListener.log(info);
            }
        }
    }


    // 将各参数以空格拼接成一条日志

    private static String appendString(Object... msgs) {
        // Reached when the varargs array itself is null, as with d(tag, (Object[]) null), and the
        // result is an empty message.
        if (msgs == null) {
            return "";
        } else {
            int totalLength = msgs.length;
            // The capacity is the argument count, not a character count, so the builder just grows
            // as text is appended.
            StringBuilder sb = new StringBuilder(totalLength);
            for (int i = 0; i < totalLength; i++) {
                // Null elements become empty but still get a separator: appendString("a", null, 3)
                // yields "a  3 ", with a double space and a trailing space.
                sb.append(msgs[i] == null ? "" : msgs[i].toString());
                sb.append(" ");
            }
            return sb.toString();
        }
    }


    // 日志拦截接口，业务可自定义处理日志.
    public interface LiveLogListener {

        /**
         * Called synchronously on the logging thread, once for each message that passes the level
         * check.
         */
        void log(String message);

    }
}
