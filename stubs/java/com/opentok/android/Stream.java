/*
 * Stand-in for the OpenTok Android SDK's Stream (video call SDK): one participant's published
 * media in a session, handed from Session to the other connections.
 */
package com.opentok.android;

public class Stream {
}
