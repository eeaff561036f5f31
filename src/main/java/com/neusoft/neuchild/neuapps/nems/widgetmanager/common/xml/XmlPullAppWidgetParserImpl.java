/*
 * Reads a widget configuration XML from the inherited input stream with Android's pull parser and
 * fills a single WidgetEntity. START_DOCUMENT creates the entity, then each start tag matched
 * case-insensitively (widget, name, update, icon, content) sets fields from its attributes or
 * text. Any failure, such as a non-numeric size, is logged and rethrown as BusinessException code
 * 106.
 */
package com.neusoft.neuchild.neuapps.nems.widgetmanager.common.xml;

import android.util.Xml;

import com.neusoft.neuchild.neuapps.nems.widgetmanager.entity.WidgetEntity;
import com.neusoft.neuchild.neuapps.nems.widgetmanager.exception.BusinessException;
import com.neusoft.neuchild.utils.LogUtil;

import org.xmlpull.v1.XmlPullParser;

public class XmlPullAppWidgetParserImpl extends BaseParser {

	/* Constants used to identify widget.xml file tags. */
	private final String WIDGET = "widget";
	private final String VERSION = "version";
	private final String HEIGHT = "height";
	private final String WIDTH = "width";
	private final String UUID = "id";
	private final String NAME = "name";
	private final String ICON = "icon";
	private final String SRC = "src";
	private final String CONTENT = "content";
	private final String UPDATE = "update";
	private final String HREF = "href";
	private final String PERIOD = "period";

	@Override
	public WidgetEntity parse() throws Exception {
		LogUtil.debug("XmlPullAppWidgetParserImpl.parse: ", "parse widget config xml file.");
		XmlPullParser parser = Xml.newPullParser();
		WidgetEntity widget = null;
		try {
			// A null encoding lets the parser detect the encoding from the document itself.
			parser.setInput(this.getInputStream(), null); // 初始化xmlpullparser
			int eventType = parser.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {
				switch (eventType) {
				case XmlPullParser.START_DOCUMENT:// document start
				{
					// START_DOCUMENT is the parser's first event, so the entity exists before any
					// start tag below uses it.
					if (widget == null) {
						widget = new WidgetEntity();
					}
					break;
				}
				case XmlPullParser.START_TAG:// tag start
				{
					String tag = parser.getName();
					if (tag.equalsIgnoreCase(WIDGET)) {// root tag
						widget.setStrVersion(parser.getAttributeValue(null, VERSION));
						Integer height;
						Integer width;
						// A missing attribute leaves the size null, while a value like "12px"
						// makes parseInt throw, which ends up as code 106.
						height = parser.getAttributeValue(null, HEIGHT) == null ? null
								: Integer.parseInt(parser.getAttributeValue(null, HEIGHT));
						width = parser.getAttributeValue(null, WIDTH) == null ? null
								: Integer.parseInt(parser.getAttributeValue(null, WIDTH));
						widget.setIntHeight(height);
						widget.setIntWidth(width);
						widget.setStrUuid(parser.getAttributeValue(null, UUID));
					} else if (tag.equalsIgnoreCase(NAME)) {
						// nextText moves the parser onto the closing name tag, so the next() at
						// the loop end resumes after it.
						widget.setStrName(parser.nextText());
					} else if (tag.equalsIgnoreCase(UPDATE)) {
						// Each attribute is set only when present, so a later update tag without
						// href keeps the earlier value.
						if (parser.getAttributeValue(null, HREF) != null) {
							widget.setStrUpdate(parser.getAttributeValue(null, HREF));
						}
						if (parser.getAttributeValue(null, PERIOD) != null) {
							widget.setPeriod(parser.getAttributeValue(null, PERIOD));
						}
					} else if (tag.equalsIgnoreCase(ICON)) {
						widget.setStrIcon(parser.getAttributeValue(null, SRC));

					} else if (tag.equalsIgnoreCase(CONTENT)) {
						widget.setStrContent(parser.getAttributeValue(null, SRC));
					}
					break;
				}
				case XmlPullParser.END_TAG:// tag end
				{
					break;
				}
				default:
					break;
				}
				eventType = parser.next();// next step
			}

		} catch (Exception e) {
			LogUtil.e("XmlPullWidgetParserImpl.parse: ", "got exception.", e);
			// The original exception is only logged; callers see just the code.
			throw new BusinessException(106);
		}
		return widget;
	}
}
