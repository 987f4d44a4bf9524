package data;

import java.util.Hashtable;
import java.util.List;

import app.model.LineItem;

/**
 * The lines of the sectioned all-lines list: the rows keyed by position (0 to n-1), the first
 * position of each section, the section of each position and the section titles.
 */
public class StopsData {

    private final Hashtable<Integer, LineItem> items = new Hashtable<Integer, LineItem>();
    private final Hashtable<Integer, Integer> sectionPositions = new Hashtable<Integer, Integer>();
    private final Hashtable<Integer, Integer> positionSections = new Hashtable<Integer, Integer>();
    private String[] sectionTitles = new String[0];

    /**
     * Lines must come grouped by section: a new section starts each time the section title
     * changes from one line to the next.
     */
    public StopsData(List<LineItem> lines, List<String> lineSectionTitles) {
        java.util.ArrayList<String> titles = new java.util.ArrayList<String>();
        for (int position = 0; position < lines.size(); position++) {
            String title = lineSectionTitles.get(position);
            if (titles.isEmpty() || !titles.get(titles.size() - 1).equals(title)) {
                titles.add(title);
                sectionPositions.put(titles.size() - 1, position);
            }
            items.put(position, lines.get(position));
            positionSections.put(position, titles.size() - 1);
        }
        sectionTitles = titles.toArray(new String[0]);
    }

    public Hashtable<Integer, LineItem> getItems() {
        return items;
    }

    public Hashtable<Integer, Integer> getSectionPositions() {
        return sectionPositions;
    }

    public Hashtable<Integer, Integer> getPositionSections() {
        return positionSections;
    }

    public String[] getSectionTitles() {
        return sectionTitles;
    }
}
