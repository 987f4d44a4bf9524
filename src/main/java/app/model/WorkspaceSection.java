/*
 * Serializable workspace section that ties together an optional entry, label info and group, with
 * a type code that picks a localized subtitle.
 */
package app.model;

import app.navigation.AppResources;

import java.io.Serializable;

/**
 * Section of the workspace; its type selects the subtitle.
 */
public class WorkspaceSection implements Serializable {
  private static final long serialVersionUID = -8684147634973134263L;
  
  public boolean enabled=true;
  public String type=null;
  public LineItem workspace=null;
  public LabelInfo info=null;
  public ItemGroup group=null;
  public WorkspaceSection() {
  }
  
  /**
   * For each known code it looks up a string resource by name through the AppResources singleton;
   * null or any other code, e.g. "200", yields an empty string.
   */
  public String getSubtitle() {
    if (type==null) return "";  
  	if (type.equals("110")) return AppResources.getInstance().getStringByName("workspace_urbans_subtitle");
  	if (type.equals("320")) return AppResources.getInstance().getStringByName("workspace_nights_subtitle");
  	if (type.equals("***")) return AppResources.getInstance().getStringByName("workspace_others_subtitle");
  	if (type.equals("+++")) return AppResources.getInstance().getStringByName("workspace_favorites_subtitle");
  	if (type.equals("---")) return AppResources.getInstance().getStringByName("workspace_searcher_subtitle");
    return "";
  }
}
