/*
 * Checks an installed widget folder. It requires config.xml there, parses it with
 * XmlPullAppWidgetParserImpl and accepts the result only if the entry page it names exists as a
 * file in the same folder. Every failure, whether a missing config, a parse exception or a missing
 * entry page, is logged and returns null. The config stream is closed in finally on every path.
 */
package com.neusoft.neuchild.neuapps.nems.widgetmanager;

import com.neusoft.neuchild.neuapps.nems.widgetmanager.common.xml.XmlPullAppWidgetParserImpl;
import com.neusoft.neuchild.neuapps.nems.widgetmanager.entity.WidgetEntity;
import com.neusoft.neuchild.utils.FileUtils;
import com.neusoft.neuchild.utils.LogUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 校验组件包：解析安装目录下的配置文件，入口页面存在时返回组件信息，否则返回null
 */
public class ConfigChecker {

	/* 组件配置文件名 */
	private static final String CONFIG_FILE = "config.xml";

	public WidgetEntity validateWidget(String installedFolder) {
		String folder = FileUtils.appendDirSeparator(installedFolder);
		File configFile = new File(folder + CONFIG_FILE);
		// isFile also rejects a directory named config.xml.
		if (!configFile.isFile()) {
			LogUtil.debug("ConfigChecker.validateWidget: ", "no config file in " + folder);
			return null;
		}
		// Declared outside the try so the finally block can close it.
		InputStream in = null;
		try {
			in = new FileInputStream(configFile);
			XmlPullAppWidgetParserImpl parser = new XmlPullAppWidgetParserImpl();
			parser.setInputStream(in);
			// Any exception the parser throws, including a failed cast of its Object result, is
			// caught below and turns into null.
			WidgetEntity widget = parser.parse();
			// 入口页面必须存在
			if (widget == null || widget.getStrContent() == null
					|| !new File(folder + widget.getStrContent()).isFile()) {
				LogUtil.debug("ConfigChecker.validateWidget: ", "no content page in " + folder);
				return null;
			}
			return widget;
		} catch (Exception e) {
			LogUtil.e("ConfigChecker.validateWidget: ", "invalid widget " + folder, e);
			return null;
		} finally {
			// A close failure is ignored, because the result has already been decided.
			if (in != null) {
				try {
					in.close();
				} catch (IOException ignored) {
				}
			}
		}
	}
}
