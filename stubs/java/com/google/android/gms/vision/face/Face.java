// Stand-in for Google Mobile Vision's Face: one face found in a frame.
package com.google.android.gms.vision.face;

public class Face {

    Face() {
    }
}
