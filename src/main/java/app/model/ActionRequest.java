/*
 * Serializable pair of an action string and a parameter table, both kept by reference exactly as
 * the constructor receives them.
 */
package app.model;

import java.io.Serializable;
import java.util.Hashtable;

/**
 * Encapsulates an action request.
 */
public class ActionRequest implements Serializable {
  private static final long serialVersionUID = -6604180513169794505L;
  
  public static String actionName="WorkspaceAction";

  public String action;
  /**
   * Hashtable rejects null keys and null values.
   */
  public Hashtable<String,Object> parameters;
  
  public ActionRequest(String theAction,Hashtable<String,Object> theParameters) {
    action=theAction;
    parameters=theParameters;
  }
  
}
