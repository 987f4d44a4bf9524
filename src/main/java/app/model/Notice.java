package app.model;

import java.io.Serializable;

public class Notice  implements Serializable  {
	private static final long serialVersionUID = 7547516749443662437L;

    public int id;
    public String label;

    /**
     * Stores the workspace id and label as given, with no range check on the id.
     */
    public Notice(int w,String l) {
        id=w;
        label=l;
    }
}
