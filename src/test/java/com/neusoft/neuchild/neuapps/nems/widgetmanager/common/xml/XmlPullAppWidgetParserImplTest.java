/*
 * Tests widget config parsing in two ways: through ConfigChecker on files in a temporary folder,
 * and through XmlPullAppWidgetParserImpl on an in-memory stream. A folder holding a valid
 * config.xml and its content page yields a WidgetEntity, whose fields are read by reflection. If
 * the content page is removed or the XML is broken, validateWidget returns null, and a non-numeric
 * height makes the parser throw BusinessException with message 106.
 */
package com.neusoft.neuchild.neuapps.nems.widgetmanager.common.xml;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import com.neusoft.neuchild.neuapps.nems.widgetmanager.ConfigChecker;
import com.neusoft.neuchild.neuapps.nems.widgetmanager.entity.WidgetEntity;
import com.neusoft.neuchild.neuapps.nems.widgetmanager.exception.BusinessException;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class XmlPullAppWidgetParserImplTest {

    /**
     * The fields checked in the first test come from here: the id, height, name, content src and
     * update period.
     */
    private static final String CONFIG = "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n"
            + "<widget xmlns=\"http://www.jil.org/ns/widgets1.2\" id=\"book-42\" version=\"1.0\" height=\"600\" width=\"800\">\n"
            + "  <name>小熊过河</name>\n"
            + "  <icon src=\"icon.png\"/>\n"
            + "  <content src=\"index.html\"/>\n"
            + "  <update href=\"http://127.0.0.1/widget/update\" period=\"1\"/>\n"
            + "</widget>\n";

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void widgetConfigIsParsedAndChecked() throws Exception {
        File folder = tmp.newFolder("book");
        write(new File(folder, "config.xml"), CONFIG);
        write(new File(folder, "index.html"), "<html></html>");

        WidgetEntity widget = new ConfigChecker().validateWidget(folder.getPath());

        assertNotNull(widget);
        assertEquals("index.html", widget.getStrContent());
        // Fields that have no getter are read by reflection, so renaming them in WidgetEntity
        // breaks this test.
        assertEquals("小熊过河", ReflectionHelpers.getField(widget, "strName"));
        assertEquals("book-42", ReflectionHelpers.getField(widget, "strUuid"));
        // intHeight holds an Integer, while period is kept as the string from the attribute.
        assertEquals(Integer.valueOf(600), ReflectionHelpers.getField(widget, "intHeight"));
        assertEquals("1", ReflectionHelpers.getField(widget, "period"));

        // 入口页面不存在：组件包无效
        new File(folder, "index.html").delete();
        assertNull(new ConfigChecker().validateWidget(folder.getPath()));
    }

    @Test
    public void brokenConfigFailsWithCode106() throws Exception {
        XmlPullAppWidgetParserImpl parser = new XmlPullAppWidgetParserImpl();
        // A non-numeric height in an element that is never closed must end in BusinessException
        // with message 106.
        parser.setInputStream(new ByteArrayInputStream("<widget height=\"abc\">".getBytes("UTF-8")));
        try {
            parser.parse();
            fail();
        } catch (BusinessException e) {
            assertEquals("106", e.getMessage());
        }

        File folder = tmp.newFolder("broken");
        write(new File(folder, "config.xml"), "<widget><name>未闭合");
        // A truncated config.xml makes validateWidget return null rather than throw.
        assertNull(new ConfigChecker().validateWidget(folder.getPath()));
    }

    private static void write(File file, String text) throws IOException {
        // The text is written as UTF-8 bytes, so non-ASCII names read back exactly.
        Files.write(file.toPath(), text.getBytes("UTF-8"));
    }
}
