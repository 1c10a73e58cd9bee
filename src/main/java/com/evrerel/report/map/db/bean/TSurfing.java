/*
 * Plain bean that ReportMapDBSqliteDAO maps by reflection: each instance field is the column of
 * the same name, so renaming a field renames the column it reads and writes. lat and lon are
 * Double, which the DAO stores as numbers and reads back with getDouble; every other field is
 * stored and read as text. A new instance with every field null works as a condition that matches
 * every row.
 */
package com.evrerel.report.map.db.bean;

/**
 * A row of the t_surfing table (ReportMapSqlFactory): one browse result at a location.
 */
public class TSurfing {
    /**
     * The DAO looks the key up by this exact field name in loadByPrimaryKey and
     * updateByPrimaryKey, so the name must stay id.
     */
    private String id;
    private String time;
    private String type;
    /**
     * A null lat or lon is left out of selective inserts and of query conditions, like any other
     * null field.
     */
    private Double lat;
    private Double lon;
    private String network;
    private String cityInfo;
    private String streetInfo;
    /**
     * Radio readings are kept as text, so in a condition the DAO compares them as strings bound
     * with toString.
     */
    private String lte_rsrp;
    private String lte_sinr;
    private String lte_ta;
    private String lte_pci;
    private String tdscdma_rscp;
    private String tdscdma_ci;
    private String tdscdma_nodeBnumber;
    private String gsm_rxlev;
    private String gsm_ci;
    private String gsm_lac;
    private String gsm_cid;
    private String webAddress;
    private String loadTime;
    private String successRate;
    private String speed_avg;

    public void setId(String id) {
        this.id = id;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setLat(Double lat) {
        this.lat = lat;
    }

    public void setLon(Double lon) {
        this.lon = lon;
    }

    public void setNetwork(String network) {
        this.network = network;
    }

    public void setCityInfo(String cityInfo) {
        this.cityInfo = cityInfo;
    }

    public void setStreetInfo(String streetInfo) {
        this.streetInfo = streetInfo;
    }

    public void setLte_rsrp(String lte_rsrp) {
        this.lte_rsrp = lte_rsrp;
    }

    public void setLte_sinr(String lte_sinr) {
        this.lte_sinr = lte_sinr;
    }

    public void setLte_ta(String lte_ta) {
        this.lte_ta = lte_ta;
    }

    public void setLte_pci(String lte_pci) {
        this.lte_pci = lte_pci;
    }

    public void setTdscdma_rscp(String tdscdma_rscp) {
        this.tdscdma_rscp = tdscdma_rscp;
    }

    public void setTdscdma_ci(String tdscdma_ci) {
        this.tdscdma_ci = tdscdma_ci;
    }

    public void setTdscdma_nodeBnumber(String tdscdma_nodeBnumber) {
        this.tdscdma_nodeBnumber = tdscdma_nodeBnumber;
    }

    public void setGsm_rxlev(String gsm_rxlev) {
        this.gsm_rxlev = gsm_rxlev;
    }

    public void setGsm_ci(String gsm_ci) {
        this.gsm_ci = gsm_ci;
    }

    public void setGsm_lac(String gsm_lac) {
        this.gsm_lac = gsm_lac;
    }

    public void setGsm_cid(String gsm_cid) {
        this.gsm_cid = gsm_cid;
    }

    public void setWebAddress(String webAddress) {
        this.webAddress = webAddress;
    }

    public void setLoadTime(String loadTime) {
        this.loadTime = loadTime;
    }

    public void setSuccessRate(String successRate) {
        this.successRate = successRate;
    }

    public void setSpeed_avg(String speed_avg) {
        this.speed_avg = speed_avg;
    }
}
