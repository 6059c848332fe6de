// Stand-in for Google Maps' CameraUpdate: turns the camera position before a move into the one
// after it.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;

public abstract class CameraUpdate {

    abstract CameraPosition apply(CameraPosition current);
}
