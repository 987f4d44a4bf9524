/*
 * Parcelable RSS feed: title, link, description, language and the item list are written as one
 * Bundle under fixed keys and read back by the Parcel constructor that CREATOR calls. The key
 * strings in writeToParcel and in that constructor must match.
 */
package app.model;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * Parcelable data of an RSS feed and its items.
 */
public class RssFeed implements Parcelable  {
	private String title;
	private String link;
	private String description;
	private String language;  // Language of the RSS feed

	private ArrayList<RssItem> items;

	public RssFeed() {
		items = new ArrayList<>();
	}

	/**
	 * Items come back as null if a null list was written, unlike the no-argument constructor,
	 * which starts with an empty list.
	 */
	public RssFeed(Parcel in) {
		Bundle data=in.readBundle(getClass().getClassLoader());
		title = data.getString("title");
		link = data.getString("link");
		description = data.getString("description");
		language = data.getString("language");

		items = data.getParcelableArrayList("rssItems");
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		Bundle data = new Bundle();
		data.putString("title", this.title);
		data.putString("link", this.link);
		data.putString("description", this.description);
		data.putString("language", this.language);
		data.putParcelableArrayList("rssItems", this.items);
		dest.writeBundle(data);
	}

	public static final Parcelable.Creator<RssFeed> CREATOR = new Parcelable.Creator<RssFeed>() {

		@Override
		public RssFeed createFromParcel(Parcel source) {
			return new RssFeed(source);
		}

		@Override
		public RssFeed[] newArray(int size) {
			return new RssFeed[size];
		}
	};
}
