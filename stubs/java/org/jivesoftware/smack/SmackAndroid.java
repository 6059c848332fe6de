// Stand-in for smack-android 4.0's SmackAndroid (Maven Central serves smack-android only from
// 4.1): sets up Smack's DNS resolution for XMPP domains, here with the javax resolver of the
// served smack-resolver-javax, and, as smack-android does, a debugger that needs no display
// (smack-core's ConsoleDebugger, to standard output) in place of Smack's Swing ones.
package org.jivesoftware.smack;

import android.content.Context;

import org.jivesoftware.smack.debugger.ConsoleDebugger;
import org.jivesoftware.smack.util.dns.javax.JavaxResolver;

public class SmackAndroid {

    private static SmackAndroid instance;

    private SmackAndroid() {
        JavaxResolver.setup();
        System.setProperty("smack.debuggerClass", ConsoleDebugger.class.getName());
    }

    public static synchronized SmackAndroid init(Context context) {
        if (instance == null) instance = new SmackAndroid();
        return instance;
    }
}
