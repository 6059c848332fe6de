// Stand-in for Google Analytics' Logger (the stand-in writes its hits at INFO level whatever
// level is set).
package com.google.android.gms.analytics;

public class Logger {

    public void setLogLevel(int level) {
    }
}
