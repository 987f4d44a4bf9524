/*
 * Serializable triple of label, value and extra text, set by the constructor but left public and
 * mutable afterwards.
 */
package app.model;

import java.io.Serializable;

/**
 * Label with a value and extra information.
 */
public class LabelInfo implements Serializable {
  private static final long serialVersionUID = -1790796144010062094L;
  
  public String label;
  public String value;
  public String extra;
  
  public LabelInfo(String theLabel,String theValue,String theExtra) {
    label=theLabel;
    value=theValue;
    extra=theExtra;
  }  

}
