/*
 * Builds create-table-if-not-exists statements for four report tables and returns them in a fixed
 * order: speed test, ping, surfing, download. Every table opens with the same nineteen columns: a
 * VARCHAR(64) primary key id, time, type, DOUBLE lat and lon, network, cityInfo and streetInfo,
 * and cell readings with lte_, tdscdma_ and gsm_ prefixes, all as TEXT. It then adds the columns
 * for its own test. ReportMapCRUD runs the list one statement at a time on each construction. The
 * if-not-exists clause means a rerun leaves existing tables and their rows alone.
 */
package com.evrerel.report.map.db.util;

import java.util.ArrayList;
import java.util.List;

public class ReportMapSqlFactory {

    /**
     * These public table names let other code use the same strings that the create statements use.
     */
    public static final String T_Speedtest = "t_speedtest";
    public static final String T_Ping = "t_ping";
    public static final String T_Surfing = "t_surfing";
    public static final String T_Download = "t_download";

    /**
     * Builds a new list on each call, so a caller that changes it affects no later call. A new
     * table needs a builder added here, and its position in the list sets when it is created.
     */
    public static List<String> getTableCommands() {
        List<String> list = new ArrayList<String>();
        list.add(getSpeedtestTableCommands());
        list.add(getPingTableCommands());
        list.add(getSurfingTableCommands());
        list.add(getDownloadTableCommands());
        return list;
    }

    private static String getSpeedtestTableCommands() {
        // A comma is appended after each column except the last, which is followed by the closing
        // parenthesis. A new column therefore goes before that last one, with its own comma. The
        // nineteen shared columns are written out in each of the four builders, so changing one
        // means changing all four.
        StringBuilder sbCmd = new StringBuilder("create table ");
        // id is a text primary key, not an integer one, so SQLite does not fill it in. Each row
        // needs its own id, and a duplicate id fails the insert. SQLite does not enforce the
        // 64-character length. The test results that follow, delay through downloadAvg, are stored
        // as TEXT, not as numbers.
        sbCmd.append("if not exists ").append(T_Speedtest).append("(")
                .append("id VARCHAR(64) PRIMARY KEY").append(",")
                .append("time TEXT").append(",")
                .append("type TEXT").append(",")
                .append("lat DOUBLE").append(",")
                .append("lon DOUBLE").append(",")
                .append("network TEXT").append(",")
                .append("cityInfo TEXT").append(",")
                .append("streetInfo TEXT").append(",")
                .append("lte_rsrp TEXT").append(",")
                .append("lte_sinr TEXT").append(",")
                .append("lte_ta TEXT").append(",")
                .append("lte_pci TEXT").append(",")
                .append("tdscdma_rscp TEXT").append(",")
                .append("tdscdma_ci TEXT").append(",")
                .append("tdscdma_nodeBnumber TEXT").append(",")
                .append("gsm_rxlev TEXT").append(",")
                .append("gsm_ci TEXT").append(",")
                .append("gsm_lac TEXT").append(",")
                .append("gsm_cid TEXT").append(",")
                .append("delay TEXT").append(",")
                .append("uploadMax TEXT").append(",")
                .append("uploadAvg TEXT").append(",")
                .append("downloadMax TEXT").append(",")
                .append("downloadAvg TEXT").append(")");
        return sbCmd.toString();
    }

    private static String getPingTableCommands() {
        StringBuilder sbCmd = new StringBuilder("create table ");
        // Ping adds pingAddress, successRate and delay_max, delay_min and delay_avg. Its delay
        // columns carry suffixes, while the speed test has a single delay column, so a query that
        // spans tables cannot share column names.
        sbCmd.append("if not exists ").append(T_Ping).append("(")
                .append("id VARCHAR(64) PRIMARY KEY").append(",")
                .append("time TEXT").append(",")
                .append("type TEXT").append(",")
                .append("lat DOUBLE").append(",")
                .append("lon DOUBLE").append(",")
                .append("network TEXT").append(",")
                .append("cityInfo TEXT").append(",")
                .append("streetInfo TEXT").append(",")
                .append("lte_rsrp TEXT").append(",")
                .append("lte_sinr TEXT").append(",")
                .append("lte_ta TEXT").append(",")
                .append("lte_pci TEXT").append(",")
                .append("tdscdma_rscp TEXT").append(",")
                .append("tdscdma_ci TEXT").append(",")
                .append("tdscdma_nodeBnumber TEXT").append(",")
                .append("gsm_rxlev TEXT").append(",")
                .append("gsm_ci TEXT").append(",")
                .append("gsm_lac TEXT").append(",")
                .append("gsm_cid TEXT").append(",")
                .append("pingAddress TEXT").append(",")
                .append("successRate TEXT").append(",")
                .append("delay_max TEXT").append(",")
                .append("delay_min TEXT").append(",")
                .append("delay_avg TEXT").append(")");
        return sbCmd.toString();
    }

    private static String getSurfingTableCommands() {
        StringBuilder sbCmd = new StringBuilder("create table ");
        // Surfing adds webAddress, loadTime, successRate and speed_avg. It shares webAddress and
        // successRate with the download table but has no size column.
        sbCmd.append("if not exists ").append(T_Surfing).append("(")
                .append("id VARCHAR(64) PRIMARY KEY").append(",")
                .append("time TEXT").append(",")
                .append("type TEXT").append(",")
                .append("lat DOUBLE").append(",")
                .append("lon DOUBLE").append(",")
                .append("network TEXT").append(",")
                .append("cityInfo TEXT").append(",")
                .append("streetInfo TEXT").append(",")
                .append("lte_rsrp TEXT").append(",")
                .append("lte_sinr TEXT").append(",")
                .append("lte_ta TEXT").append(",")
                .append("lte_pci TEXT").append(",")
                .append("tdscdma_rscp TEXT").append(",")
                .append("tdscdma_ci TEXT").append(",")
                .append("tdscdma_nodeBnumber TEXT").append(",")
                .append("gsm_rxlev TEXT").append(",")
                .append("gsm_ci TEXT").append(",")
                .append("gsm_lac TEXT").append(",")
                .append("gsm_cid TEXT").append(",")
                .append("webAddress TEXT").append(",")
                .append("loadTime TEXT").append(",")
                .append("successRate TEXT").append(",")
                .append("speed_avg TEXT").append(")");
        return sbCmd.toString();
    }

    private static String getDownloadTableCommands() {
        StringBuilder sbCmd = new StringBuilder("create table ");
        // Download adds webAddress, fileSize, successRate, delay_avg, speed_avg and speed_max.
        // speed_max and uploadMax/downloadMax follow different naming patterns, so code that reads
        // several tables has to map names for each table.
        sbCmd.append("if not exists ").append(T_Download).append("(")
                .append("id VARCHAR(64) PRIMARY KEY").append(",")
                .append("time TEXT").append(",")
                .append("type TEXT").append(",")
                .append("lat DOUBLE").append(",")
                .append("lon DOUBLE").append(",")
                .append("network TEXT").append(",")
                .append("cityInfo TEXT").append(",")
                .append("streetInfo TEXT").append(",")
                .append("lte_rsrp TEXT").append(",")
                .append("lte_sinr TEXT").append(",")
                .append("lte_ta TEXT").append(",")
                .append("lte_pci TEXT").append(",")
                .append("tdscdma_rscp TEXT").append(",")
                .append("tdscdma_ci TEXT").append(",")
                .append("tdscdma_nodeBnumber TEXT").append(",")
                .append("gsm_rxlev TEXT").append(",")
                .append("gsm_ci TEXT").append(",")
                .append("gsm_lac TEXT").append(",")
                .append("gsm_cid TEXT").append(",")
                .append("webAddress TEXT").append(",")
                .append("fileSize TEXT").append(",")
                .append("successRate TEXT").append(",")
                .append("delay_avg TEXT").append(",")
                .append("speed_avg TEXT").append(",")
                .append("speed_max TEXT").append(")");
        return sbCmd.toString();
    }
}
