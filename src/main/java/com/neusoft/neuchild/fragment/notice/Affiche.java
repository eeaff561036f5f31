/*
 * Groups the notice model. AfficheRequest is a serializable pair of title and content, both null
 * until set.
 */
package com.neusoft.neuchild.fragment.notice;

import java.io.Serializable;

/**
 * 公告（账号迁移通知）
 */
public class Affiche {

	/** 公告请求：服务器填入公告标题和内容 */
	public static class AfficheRequest implements Serializable {
		/**
		 * Explicit serialization version, kept fixed so the serialized form stays compatible.
		 */
		private static final long serialVersionUID = 1L;
		private String title;
		private String content;

		public String getTitle() {
			return title;
		}

		public void setTitle(String title) {
			this.title = title;
		}

		public String getContent() {
			return content;
		}

		public void setContent(String content) {
			this.content = content;
		}
	}
}
