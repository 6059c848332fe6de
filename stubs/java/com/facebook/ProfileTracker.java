// Stand-in for the Facebook Android SDK's ProfileTracker (only declared by the code, never
// started).
package com.facebook;

public abstract class ProfileTracker {
}
