/*
 * Id and URL are fixed at construction; the field names are the JSON keys.
 */
package com.evrerel.browse.popui;

/**
 * One resource a page loaded, numbered in load order; Gson writes it into the final KPI.
 */
public class ResourceUrl {
	private String id;
	private String url;

	public ResourceUrl(String id, String url) {
		this.id = id;
		this.url = url;
	}
}
