/*
 * Builds a vertical layout with the book title above a full-size WebView. It then loads the first
 * HTML page found under the directory passed as the filePath extra.
 */
package com.neusoft.neuchild.epubreader;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.neusoft.neuchild.data.Book;

import java.io.File;

/**
 * EPUB读物：显示书名，在WebView中打开解压目录里的第一个正文页
 */
public class EpubReaderActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		TextView title = new TextView(this);
		Book book = (Book) getIntent().getSerializableExtra("bookinfo");
		if (book != null) {
			title.setText(book.getName());
		}
		layout.addView(title);
		WebView web = new WebView(this);
		layout.addView(web, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT));
		setContentView(layout);

		String filePath = getIntent().getStringExtra("filePath");
		// A missing filePath, or no page found, leaves the WebView empty.
		File page = filePath == null ? null : findPage(new File(filePath));
		if (page != null) {
			web.loadUrl("file://" + page.getAbsolutePath());
		}
	}

	// 按文件名顺序找第一个html/xhtml页
	private static File findPage(File dir) {
		// null when the path is not a readable directory.
		File[] files = dir.listFiles();
		if (files == null) {
			return null;
		}
		// Sorting by name keeps the choice stable. Files directly in a directory win over anything
		// in its subdirectories, which are searched depth first in name order, so dir/b.html beats
		// dir/a/x.html.
		java.util.Arrays.sort(files);
		for (File file : files) {
			String name = file.getName().toLowerCase();
			// Names are lower-cased first, so PAGE.XHTML matches; .htm is accepted too.
			if (file.isFile() && (name.endsWith(".html") || name.endsWith(".xhtml") || name.endsWith(".htm"))) {
				return file;
			}
		}
		for (File file : files) {
			File page = file.isDirectory() ? findPage(file) : null;
			if (page != null) {
				return page;
			}
		}
		return null;
	}
}
