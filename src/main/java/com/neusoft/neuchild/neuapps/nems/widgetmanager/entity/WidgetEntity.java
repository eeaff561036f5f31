/*
 * Serializable holder for one widget's config values, filled through setters. Only the entry page
 * and the audio have getters here. ConfigChecker resolves the entry page against the install
 * folder.
 */
package com.neusoft.neuchild.neuapps.nems.widgetmanager.entity;

import java.io.Serializable;

/**
 * 组件（widget）配置信息
 */
public class WidgetEntity implements Serializable {

	/**
	 * Fixed at 1 so that serialized instances stay readable while the fields remain compatible.
	 */
	private static final long serialVersionUID = 1L;
	private String strVersion;
	/**
	 * Integer rather than int, so a size that was never set stays null.
	 */
	private Integer intHeight;
	private Integer intWidth;
	private String strUuid;
	private String strName;
	private String strUpdate;
	private String period;
	private String strIcon;
	// 入口页面，相对安装目录
	private String strContent;
	private String strAudio;
	// 安装目录
	private String strInstalledFolder;

	public void setStrVersion(String strVersion) {
		this.strVersion = strVersion;
	}

	public void setIntHeight(Integer intHeight) {
		this.intHeight = intHeight;
	}

	public void setIntWidth(Integer intWidth) {
		this.intWidth = intWidth;
	}

	public void setStrUuid(String strUuid) {
		this.strUuid = strUuid;
	}

	public void setStrName(String strName) {
		this.strName = strName;
	}

	public void setStrUpdate(String strUpdate) {
		this.strUpdate = strUpdate;
	}

	public void setPeriod(String period) {
		this.period = period;
	}

	public void setStrIcon(String strIcon) {
		this.strIcon = strIcon;
	}

	public String getStrContent() {
		return strContent;
	}

	public void setStrContent(String strContent) {
		this.strContent = strContent;
	}

	public String getStrAudio() {
		return strAudio;
	}

	public void setStrInstalledFolder(String strInstalledFolder) {
		this.strInstalledFolder = strInstalledFolder;
	}
}
