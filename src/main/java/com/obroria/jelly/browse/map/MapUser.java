/*
 * Immutable holder of a name, a description and a map coordinate for one user placed on a map;
 * there are no setters.
 */
package com.obroria.jelly.browse.map;

import com.google.android.gms.maps.model.LatLng;

public class MapUser {
    private String name;
    private String description;

    private LatLng position;

    /**
     * Parameters arrive as name, description, position, while the fields are assigned in a
     * different order.
     */
    public MapUser(String name, String desc, LatLng position){
        this.name=name;
        this.position=position;
        this.description=desc;
    }


    public String getDescription() {
        return description;
    }

    public String getName() {
        return name;
    }

    public LatLng getPosition() {
        return position;
    }
}
