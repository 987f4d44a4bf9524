package app.model;

import java.io.Serializable;
import java.util.Date;

/**
 * Serializable alert. The no-argument constructor leaves every field null.
 */
public class AlertRecord implements Serializable  {
	private static final long serialVersionUID = 4783140589251841559L;

	public String title;
	public String description;
	public String content;

	public String url;
	public Date date;
	public Date startDate;
	public Date endDate;
	public String category;

	public AlertRecord() {
	}

	/**
	 * In the order the incidents list passes them: the date is the publication date, and
	 * startDate-endDate the affected range.
	 */
	public AlertRecord(String theTitle,String theDescription,String theContent,String theUrl,
			Date theDate,Date theStartDate,Date theEndDate,String theCategory) {
		title= theTitle;
		description= theDescription;
		content=theContent;
		url=theUrl;
		date=theDate;
		startDate=theStartDate;
		endDate=theEndDate;
		category=theCategory;
	}
}
