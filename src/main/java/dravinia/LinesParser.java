package dravinia;

import java.util.ArrayList;

/**
 * Reads the lines column of table stop: "idLine/direction" pairs separated by spaces, e.g.
 * "27/1 27/2 501/1". The result holds each line id once, in the order first seen.
 */
public class LinesParser {

    public static ArrayList<String> parse(String lines) {
        ArrayList<String> ids = new ArrayList<String>();
        if (lines != null) {
            for (String pair : lines.trim().split("\\s+")) {
                // The direction after the slash is not needed to find the line.
                int slash = pair.indexOf('/');
                String id = (slash >= 0 ? pair.substring(0, slash) : pair).trim();
                if (!id.isEmpty() && !ids.contains(id)) {
                    ids.add(id);
                }
            }
        }
        return ids;
    }
}
