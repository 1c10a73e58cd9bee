/*
 * Plain holder that BDDaoHelpImpl.findAll fills column by column, one instance per row. Every
 * field is a String, the coordinates included, because each column is read with Cursor.getString.
 */
package com.evrerel.report.map.db.bean;

/**
 * A row of the bdmessage table in ots.db (DataBaseOpenHelper): a stored location.
 */
public class BDMapMessage {
	/**
	 * Named after the _id column, and its setter is set_id to match.
	 */
	private String _id;
	private String bdlat;
	private String bdlon;
	private String location;
	private String city;
	private String province;

	public void set_id(String _id) {
		this._id = _id;
	}

	public void setBdlat(String bdlat) {
		this.bdlat = bdlat;
	}

	public void setBdlon(String bdlon) {
		this.bdlon = bdlon;
	}

	public void setLocation(String location) {
		this.location = location;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public void setProvince(String province) {
		this.province = province;
	}
}
