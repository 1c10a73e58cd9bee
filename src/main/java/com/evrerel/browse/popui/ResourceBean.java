/*
 * Plain holder that is filled through setters and never read in this class, so Gson reads its
 * fields by reflection; the field names become the JSON keys, and renaming one changes the KPI
 * output.
 */
package com.evrerel.browse.popui;

import java.util.List;

/**
 * The resources of one tested URL; Gson writes the list of these into the final KPI.
 */
public class ResourceBean {
	private String servicetype;
	private String res_entry;
	private String res_url;
	private String target_url;
	private String url_number;
	/**
	 * Serialised as a JSON array of id and url objects.
	 */
	private List<ResourceUrl> service_url;
	private String service_ip;

	public void setServicetype(String servicetype) {
		this.servicetype = servicetype;
	}

	public void setRes_entry(String res_entry) {
		this.res_entry = res_entry;
	}

	public void setRes_url(String res_url) {
		this.res_url = res_url;
	}

	public void setTarget_url(String target_url) {
		this.target_url = target_url;
	}

	public void setUrl_number(String url_number) {
		this.url_number = url_number;
	}

	public void setService_url(List<ResourceUrl> service_url) {
		this.service_url = service_url;
	}

	public void setService_ip(String service_ip) {
		this.service_ip = service_ip;
	}
}
