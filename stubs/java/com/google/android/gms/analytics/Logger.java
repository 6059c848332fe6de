// Stand-in for Google Analytics' Logger: the log level of the stand-in's own messages.
package com.google.android.gms.analytics;

public class Logger {

    private int logLevel;

    public void setLogLevel(int level) {
        logLevel = level;
    }
}
