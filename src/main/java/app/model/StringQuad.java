/*
 * Mutable, non-serializable holder of four independent strings with no logic.
 */
package app.model;

public class StringQuad {
  public String first;
  public String second;
  public String third;
  public String fourth;
}
