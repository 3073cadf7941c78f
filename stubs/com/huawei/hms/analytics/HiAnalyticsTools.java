package com.huawei.hms.analytics;

/** Stand-in for Huawei's analytics tools: there is no analytics service here to log to. */
public class HiAnalyticsTools {
    /**
     * Empty in this stub, while Analytics Kit's enableLog turns on its debug logging.
     */
    public static void enableLog() {
    }
}
