package app.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Hashtable;

/**
 * Group of entries with a position and an optional tag.
 */
public class ItemGroup implements Serializable {
  private static final long serialVersionUID = -1979993078170192285L;
  
  public String key;
  public String label;
  public double x;
  public double y;
  public String tag;
  public String address;

  public int stopId;
  public ArrayList<LineItem> entries;
  // Cached comma-separated list of entry names.
  private String names =null; 
  // Lookup of entries by trimmed name.
  private final Hashtable<String,LineItem> entriesByName= new Hashtable<String,LineItem>();
  
  public ItemGroup() {
    
  }
  

  /**
   * Finds an entry with the given name.
   */
  public LineItem findEntry(String name) {
    // The key is the trimmed name. The map stays empty until rebuildNames runs, which the first
    // getNames call triggers.
    return entriesByName.get(name);
  }

  
  /**
   * Returns the list of entry names, building it if needed.
   */
  public String getNames() {
    // Cached after the first build, so later changes to entries need an explicit rebuildNames.
    if (names==null) rebuildNames();
    return names;
  }
  
  /**
   * Rebuilds the list of names and the lookup by name.
   */
  public void rebuildNames() {
    // The lookup is not cleared here, so entries removed from the list stay findable.
    names = "";
    if (entries!=null) {
      for(int i = 0; i < entries.size(); i++) {
      	LineItem item = entries.get(i);
        if (item!=null) {
          // For duplicate trimmed names, the later entry wins.
          entriesByName.put(item.name.trim(), item);
          if (!names.equals(""))  {
            names+=", ";
          }
          names+=item.name;  
        }       
      }
    }
  }

  /**
   * Whether no tag is set.
   */
  public boolean isTagless() {
	  return tag==null;
  }

}
