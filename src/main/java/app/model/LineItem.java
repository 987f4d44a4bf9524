package app.model;

import java.io.Serializable;

/**
 * A bus line as read from the local database. It travels inside WorkspaceSection and ItemGroup
 * through intents, so it is Serializable.
 */
public class LineItem implements Serializable {
  private static final long serialVersionUID = 4217836459021337462L;

  // The line id in the database (line.idLine, lineschedule.idLine, linestop.idLine).
  public String code;
  // The kind of line: "110" urban, "320" night, "***" other.
  public String type;
  // The public number, e.g. "27" or "N1": name is the key an arrival's line is matched on,
  // label is shown in the lists, value in the subtitles and number in the route image address.
  public String name;
  public String label;
  public String value;
  public String number;
  // The two terminals: direction 1 runs from "from" (startStop) to "to" (endStop).
  public String from;
  public String to;
  public String startStop;
  public String endStop;

  public LineItem() {
  }
}
