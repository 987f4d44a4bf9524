/*
 * Serializable stop and route record whose natural order comes from its order string. compareTo
 * parses both order strings as integers, mapping the literal "+ 20" and any unparsable text to
 * 99999 so they sort last, and treats null on either side as equal.
 */
package app.model;

import app.priribex.util.AppLog;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.io.Serializable;

/**
 * Item compared by its order value.
 */
public class RankedItem implements Serializable,Comparable<RankedItem> {
	private static final long serialVersionUID = 5186856067085825734L;

 	public String name;
 	public String isHead;
 	public String destination;
 	public String bus;
 	public String order;
 	public String distance;

 	public double x;
 	public double y;
 	public int positionType;
 	public int stopId;

	public RankedItem() {
	}

	public RankedItem(
			int theStopId, String theName,
			String theIsHead, String theDestination,
			String theBus, String theOrder, String theDistance,
			double theX,double theY,int thePositionType) {
		stopId=theStopId;
		name=theName;
		isHead=theIsHead;
		destination=theDestination;
		bus=theBus;
		order=theOrder;
		distance=theDistance;
		x=theX;
		y=theY;
		positionType=thePositionType;

	}


	/**
	 * Returns 0 when either order is null; otherwise it returns the difference of the parsed
	 * values, e.g. "3" against "12" gives -9.
	 */
	private int compareOrder(String order1,String order2) {
		if (order1!=null && order2!=null) {
			String fixedOrder1= normalizeOrder(order1);
			String fixedOrder2= normalizeOrder(order2);
			return parseOrder(fixedOrder1) - parseOrder(fixedOrder2);
		} else {
			return 0;
		}
	}

	private String normalizeOrder(String value) {
		return value.equals("+ 20") ? "99999" : value;
	}

	/**
	 * Padded text such as " 5" also fails to parse, and each failure is logged to both the app log
	 * and Crashlytics.
	 */
	private int parseOrder(String value) {
		try {
			return Integer.valueOf(value);
		} catch(Exception ex) {
			// No es numérico: devolvemos lo más alto.
			AppLog.logError(ex.getMessage());
			FirebaseCrashlytics.getInstance().log(ex.getMessage());
			return 99999;
		}
	}

	@Override
	public int compareTo(RankedItem another) {
		if (another!=null) {
			return compareOrder(order,another.order);
		}
		return 0;
	}
	  
}
