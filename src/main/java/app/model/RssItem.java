/*
 * Parcelable RSS entry holding text, dates, categories and its source feed, plus the start and end
 * of the period it affects. writeToParcel packs the fields into one Bundle and the Parcel
 * constructor reads the same keys back. Categories are not part of that Bundle, so a rebuilt item
 * starts with an empty list. Items sort by the start of the affected period.
 */
package app.model;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Parcelable data of an RSS item.
 */
public class RssItem implements Comparable<RssItem>,Parcelable  {
    	public RssFeed feed;  // The feed that this item came from

	public String title;

	public String link;
	public Date pubDate;
	public List<String> categories = new ArrayList<>();
	public String description;
	public String content;
	public Date afectaDesde;

	public Date getAfectaDesde() {
		return afectaDesde;
	}

	public Date getAfectaHasta() {
		return afectaHasta;
	}

	public Date afectaHasta;

	public String getTitle() {
		return title;
	}

	public String getLink() {
		return link;
	}

	public Date getPubDate() {
		return pubDate;
	}

	/**
	 * Joins the categories with ", ", skipping nulls and any that contain "Info."; j counts the
	 * accepted ones so the separator goes only between them, e.g. ["Metro", "Info.x", "Bus"] gives
	 * "Metro, Bus".
	 */
	public String getCategories() {
		String result="";
		if (categories!=null) {
			for (int i=0,j=0;i<categories.size();i++) {
				String category = categories.get(i);
				if (category!=null && category.indexOf("Info.")==-1) {
					if (j!=0) result+=", ";
					result+=category;
					j++;
				}
			}
		}
		return result;
	}

	public String getContent() {
		return content;
	}

	public RssItem() {
	}

	/**
	 * Any key missing from the Bundle leaves its field null.
	 */
	public RssItem(Parcel in) {
		Bundle data=in.readBundle(getClass().getClassLoader());
		title = data.getString("title");
		link = data.getString("link");
		pubDate = (Date)data.getSerializable("pubDate");
		description = data.getString("description");
		content = data.getString("content");
		feed = (RssFeed)data.getParcelable("feed");
		afectaDesde = (Date)data.getSerializable("rssAfectaDesde");
		afectaHasta = (Date)data.getSerializable("rssAfectaHasta");
	}

	/**
	 * Returns 0 when either start date is null, so under a stable sort such items keep their
	 * relative positions.
	 */
	@Override
	public int compareTo(RssItem another) {
		if (this.getAfectaDesde()!=null && another.getAfectaDesde()!=null) {
			return this.getAfectaDesde().compareTo(another.getAfectaDesde());
		}
		return 0;
	}

	public String getShortDescription() {
		if (description==null) return "";
		// Text before the first image, or the whole description if there is none.
		int imageStart = description.indexOf("<p><img");
		// For example, "Cut<p><img src=a>" gives "Cut", and a description that starts with the tag
		// gives "".
		return imageStart>=0? description.substring(0, imageStart): description;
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
		data.putSerializable("pubDate", this.pubDate);
		data.putString("description", this.description);
		data.putString("content", this.content);
		data.putParcelable("feed", this.feed);
		data.putSerializable("rssAfectaDesde", this.afectaDesde);
		data.putSerializable("rssAfectaHasta", this.afectaHasta);
		dest.writeBundle(data);
	}

	public static final Parcelable.Creator<RssItem> CREATOR = new Parcelable.Creator<RssItem>() {

		@Override
		public RssItem createFromParcel(Parcel source) {
			return new RssItem(source);
		}

		@Override
		public RssItem[] newArray(int size) {
			return new RssItem[size];
		}
	};
}
