package app.model;

import java.io.Serializable;
import java.util.Date;

/**
 * Serializable alert. The no-argument constructor leaves every field null.
 */
public class AlertRecord implements Serializable  {
	private static final long serialVersionUID = 4783140589251841559L;

	public String title;
	public String link;
	public String id;

	public String kind;
	public Date startDate;
	public Date endDate;
	public Date createdDate;
	public String message;

	public AlertRecord() {
	}

	/**
	 * The id is the third parameter here, though it is declared after link.
	 */
	public AlertRecord(String theTitle,String theLink,String theId,String theKind,
			Date theStartDate,Date theEndDate,Date theCreatedDate,String theMessage) {
		title= theTitle;
		link= theLink;
		kind=theKind;
		startDate=theStartDate;
		endDate=theEndDate;
		createdDate=theCreatedDate;
		message=theMessage;
		id=theId;
	}
}
