/*
 * Wraps a bar's JSON record and derives display values from it: a shortened upper-case name, a
 * distance label, a near-or-not test, and reserve and interest flags. The string constants are the
 * JSON keys and literal values those helpers read. Every accessor goes through DataObject's shared
 * JSONObject, so setRockstar changes what isRockstar and hasReserve return later.
 */
package com.app.cingle.domain;

import org.json.JSONObject;

public class Bar extends DataObject {


	public Bar(JSONObject mData) {
		super(mData);
	}

	public static final String id = "id";
	public static final String distance = "distancia";
	public static final String wasit = "ESTUVE";
	public static final String available = "habilitado";
	public static final String interested = "interested";
	public static final String latitude = "lat";
	public static final String longitude = "long";
	public static final String address = "direccion";
	public static final String city = "ciudad";
	public static final String idcity = "idciudad";
	public static final String department = "DEPARTAMENTO";
	public static final String country = "PAIS";
	public static final String logo = "logo";
	public static final String checkIn = "checkin";
	public static final String checkin_opt = "checkin_opt";
	public static final String cover = "cover";
	public static final String name = "nombre";
	public static final String ladies_count = "women_count";
	public static final String fb_ladies_count = "fb_ladies_count";
	public static final String men_count = "men_count";
	public static final String fb_men_count = "fb_men_count";
	public static final String gay_count = "gay_count";
	public static final String lesbian_count = "lesbian_count";
	public static final String placeType = "place_type";
	public static final String YES = "si";
	public static final String NO = "no";
	public static final String opt_YES = "YES";
	public static final String opt_NO = "NO";
	public static final String RESERVADO = "RESERVADO";
    public boolean isRockstar = false;

	public static final int FREE = 0;
	public static final int CHECKIN =1;
	public static final int RESERVED =2;
	/**
	 * Threshold for isNear. It is compared with the whole-number part of the distance field, which
	 * getDistance labels as metres.
	 */
	public static final int NEAR_DISTANCE = 500;

	public String getShortName(){
		// Names over 21 characters keep their first 21, upper-cased, plus an ellipsis; a missing
		// name gives an empty result.
		if(optString(Bar.name).length() > 21){
			return optString(Bar.name).substring(0, 21).toUpperCase() + "...";
		}
		return optString(Bar.name).toUpperCase();
	}

	public String getDistance() {
		try {
			String dis = optString(Bar.distance);
			int i = dis.indexOf(".");
			// Keeps the whole-number part. For example, "1234.7" becomes "1234" and is shown as "1
			// km", "850.2" becomes "850 m", and more than five digits gives "+99Km".
			dis = dis.substring(0, i==-1 ? dis.length() : i);
			if(dis.length() > 5)
				return "+" + 99 + "Km";
			if(dis.length() > 3) {
				// Dropping the last three digits truncates to whole kilometres, so "12999" shows
				// as "12 km".
				return dis.substring(0, dis.length() - 3) + " km";
			}
			return dis + " m";
		}catch (Exception e) {e.printStackTrace();}
		return "";
	};

	public boolean isRockstar() {
		return optBoolean(Bar.RESERVADO);
	};

    public boolean hasReserve() {
        try {
            // getBoolean throws when the key is missing or is not a boolean; the exception is
            // logged and turned into false. isRockstar reads the same key without logging.
            return getBoolean(Bar.RESERVADO);
        }catch (Exception e) {e.printStackTrace();}
        return false;
    };
	public boolean isInterested() {
        try {
        	return getBoolean(Bar.interested);
        }catch (Exception e) {e.printStackTrace();}
        return false;
	};

    public void setRockstar(boolean rockstar) {
        try {
            put(Bar.RESERVADO, rockstar);
        }catch (Exception e) {e.printStackTrace();}
    };

    public boolean isNear() {
        try {
			String sD = optString(Bar.distance);
            int i = sD.indexOf(".");
            sD = sD.substring(0, i==-1 ? sD.length() : i);
            // A missing distance leaves an empty string, which parseDouble rejects; the exception
            // is caught and the bar counts as not near.
            if(Double.parseDouble(sD) <= NEAR_DISTANCE) {
                return true;
            }
        }catch (Exception e) {e.printStackTrace();}
        return false;
    };

}
