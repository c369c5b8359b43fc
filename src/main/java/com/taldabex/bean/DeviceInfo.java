/*
 * Carries device and client details that fastjson reads and writes under capitalised keys. Each
 * getter and setter pair has the same JSONField name, so the output key and the key accepted on
 * parsing always match, for example SiteID and AppVersion.
 */
package com.taldabex.bean;

import com.alibaba.fastjson.annotation.JSONField;

public class DeviceInfo {
	/**
	 * The field is SiteId while the JSON key is SiteID; the annotations, not the field name, set
	 * the key, so renaming the field alone leaves the wire format unchanged.
	 */
	private String SiteId;
    private String appVersion;
    private String terminalType;
    private String sysVersion;
    private String mac;
    private String netType;
    private String terminalModel;
    private String resolution;
    
    @JSONField(name="SiteID")
    public String getSiteId() {
		// Getter and setter must keep the same JSONField name; changing only one would make
		// serialised output and parsing use different keys.
		return SiteId;
	}
    
    @JSONField(name="SiteID")
	public void setSiteId(String siteId) {
		SiteId = siteId;
	}
    
    @JSONField(name="AppVersion")
	public String getAppVersion() {
		return appVersion;
	}
    
    @JSONField(name="AppVersion")
	public void setAppVersion(String appVersion) {
		this.appVersion = appVersion;
	}
    
    @JSONField(name="TerminalType")
	public String getTerminalType() {
		return terminalType;
	}
    
    @JSONField(name="TerminalType")
	public void setTerminalType(String terminalType) {
		this.terminalType = terminalType;
	}
    
    @JSONField(name="SysVersion")
	public String getSysVersion() {
		return sysVersion;
	}
    
    @JSONField(name="SysVersion")
	public void setSysVersion(String sysVersion) {
		this.sysVersion = sysVersion;
	}
    
    @JSONField(name="Mac")
	public String getMac() {
		return mac;
	}
    
    @JSONField(name="Mac")
	public void setMac(String mac) {
		this.mac = mac;
	}
    
    @JSONField(name="NetType")
	public String getNetType() {
		return netType;
	}
    
    @JSONField(name="NetType")
	public void setNetType(String netType) {
		this.netType = netType;
	}
    
    @JSONField(name="TerminalModel")
	public String getTerminalModel() {
		return terminalModel;
	}
    
    @JSONField(name="TerminalModel")
	public void setTerminalModel(String terminalModel) {
		this.terminalModel = terminalModel;
	}
    
    @JSONField(name="Resolution")
	public String getResolution() {
		return resolution;
	}
    
    @JSONField(name="Resolution")
	public void setResolution(String resolution) {
		this.resolution = resolution;
	}
	
	
    
    
}
