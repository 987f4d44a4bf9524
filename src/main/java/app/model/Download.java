/*
 * Serializable record of public display fields with no logic; serializing it fails unless every
 * payload element is serializable.
 */
package app.model;

import java.io.Serializable;

public class Download implements Serializable  {
	private static final long serialVersionUID = 3979180828773125620L;

	public String icon;
	public String label;
	public String action;
	public int level;
	public boolean selectable;
	public boolean clickable;
	public Object[] payload;
}
