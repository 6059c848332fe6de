// Stands in for the pinned-header list library's StringArrayAlphabetIndexer (lb.library), which
// no registry serves: only the members the app calls, written from those calls.
package lb.library;

import android.widget.SectionIndexer;

import java.util.ArrayList;
import java.util.List;

/**
 * Sections of a sorted string array by first letter: one section per letter, in the order the
 * letters first appear.
 */
public class StringArrayAlphabetIndexer implements SectionIndexer {

    private final String[] sections;
    /** For each array position, its section. */
    private final int[] sectionOfPosition;
    /** For each section, its first array position. */
    private final int[] firstPosition;

    /** ignoreCase puts "a" and "A" in one section, named by the upper case letter. */
    public StringArrayAlphabetIndexer(String[] array, boolean ignoreCase) {
        List<String> names = new ArrayList<>();
        List<Integer> firsts = new ArrayList<>();
        sectionOfPosition = new int[array.length];
        for (int i = 0; i < array.length; i++) {
            String s = array[i] == null ? "" : array[i];
            String letter = s.isEmpty() ? "" : s.substring(0, s.offsetByCodePoints(0, 1));
            if (ignoreCase) {
                letter = letter.toUpperCase();
            }
            if (names.isEmpty() || !names.get(names.size() - 1).equals(letter)) {
                names.add(letter);
                firsts.add(i);
            }
            sectionOfPosition[i] = names.size() - 1;
        }
        sections = names.toArray(new String[names.size()]);
        firstPosition = new int[firsts.size()];
        for (int i = 0; i < firstPosition.length; i++) {
            firstPosition[i] = firsts.get(i);
        }
    }

    @Override
    public Object[] getSections() {
        return sections;
    }

    /** Past the last section: the array's length. */
    @Override
    public int getPositionForSection(int section) {
        if (section < 0) {
            return 0;
        }
        return section < firstPosition.length ? firstPosition[section] : sectionOfPosition.length;
    }

    /** Positions past the array's end belong to the last section. */
    @Override
    public int getSectionForPosition(int position) {
        if (sectionOfPosition.length == 0 || position < 0) {
            return 0;
        }
        return sectionOfPosition[Math.min(position, sectionOfPosition.length - 1)];
    }
}
