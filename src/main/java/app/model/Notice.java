package app.model;

import java.io.Serializable;

public class Notice  implements Serializable  {
	private static final long serialVersionUID = 7547516749443662437L;

    public int count;
    public String text;

    /**
     * Stores the count and text as given, with no range check on the count.
     */
    public Notice(int c,String t) {
        count=c;
        text=t;
    }
}
