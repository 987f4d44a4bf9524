package app.model;

import java.io.Serializable;

/**
 * Serializes only if every payload element is itself serializable.
 */
public class Download implements Serializable  {
	private static final long serialVersionUID = 3979180828773125620L;

	public String url;
	public String fileName;
	public String mimeType;
	public int size;
	public boolean finished;
	public boolean failed;
	public Object[] payload;
}
