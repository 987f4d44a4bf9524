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
 	public String street;
 	public String city;
 	public String region;
 	public String order;
 	public String phone;

 	public double latitude;
 	public double longitude;
 	public int zone;
 	public int code;

	public RankedItem() {
	}

	public RankedItem(
			int theCode, String theName,
			String theStreet, String theCity,
			String theRegion, String theOrder, String thePhone,
			double theLat,double theLon,int theZone) {
		code=theCode;
		name=theName;
		street=theStreet;
		city=theCity;
		region=theRegion;
		order=theOrder;
		phone=thePhone;
		latitude=theLat;
		longitude=theLon;
		zone=theZone;

	}


	/**
	 * Orders compare by numeric value; if either is null the two items rank as equal.
	 */
	private int compareOrder(String order1,String order2) {
		if (order1!=null && order2!=null) {
			String fixedOrder1= normalizeOrder(order1);
			String fixedOrder2= normalizeOrder(order2);
			// The sign of the difference gives the order. For example, "3" against "12" gives -9,
			// so "3" comes first.
			return parseOrder(fixedOrder1) - parseOrder(fixedOrder2);
		} else {
			return 0;
		}
	}

	private String normalizeOrder(String value) {
		// The literal "+ 20" ranks as 99999, the same as any non-numeric order.
		return value.equals("+ 20") ? "99999" : value;
	}

	private int parseOrder(String value) {
		try {
			// Non-numeric text is logged and ranks as 99999, so it sorts after every smaller
			// numeric order.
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
		// A null argument compares as equal instead of throwing.
		if (another!=null) {
			return compareOrder(order,another.order);
		}
		return 0;
	}
	  
}
