package app.model;

import java.io.Serializable;

/**
 * One timetable row of a line in one direction, as read from table lineschedule
 * (LineScheduleRepository) and shown by ScheduleAdapter.
 */
public class Schedule implements Serializable {
  private static final long serialVersionUID = -3021894587710358112L;

  public String idLine;
  // The kind of day the row applies to; shown as the row's title.
  public String dayType;
  public String direction;
  // First and last departure, e.g. "06:00" and "23:30".
  public String startTime;
  public String stopTime;
  // Minutes between buses, from the shortest to the longest wait.
  public String minimumFrequency;
  public String maximumFrequency;

  public Schedule() {
  }
}
