package com.obroria.jelly.chat.pager;

/**
 * One section of an alphabetical index: its name (the letter shown), its section number and the
 * list position where it starts.
 */
public class IndexReference {

    private final String name;
    private final int section;
    private final int position;

    public IndexReference(String name, int section, int position) {
        this.name = name;
        this.section = section;
        this.position = position;
    }

    public String getName() {
        return name;
    }

    public int getSection() {
        return section;
    }

    public int getPosition() {
        return position;
    }

    /**
     * Section indexers show their sections by toString, so this is the name.
     */
    @Override
    public String toString() {
        return name;
    }
}
