/*
 * Turns article XML into a list of ArticleBean objects with a pull parser: an article start tag
 * creates a bean, its child elements fill in fields, and its closing tag adds the bean to the
 * list. The one-argument readFromXml takes each article's type from the enclosing section element.
 * The two-argument form stamps a caller-given type on every article and reads extra fields. Both
 * forms keep the section type in the shared instance's field, so one parse must finish before
 * another starts on the same instance. Errors are printed, and the articles collected so far are
 * returned.
 */
package com.elnelio.parse;

import android.util.Xml;

import com.elnelio.reader.ArticleBean;
import com.wlx.common.util.Logg;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.xmlpull.v1.XmlPullParser;

public class ArticleParse {
	public static ArticleParse instance;

	/**
	 * Creates the instance on the first call and reuses it afterwards, so every caller shares the
	 * same type field.
	 */
	public static ArticleParse getInstance() {
		if (instance == null) {
			instance = new ArticleParse();
		}
		return instance;
	}

	/**
	 * Section of the article being read: set from section start tags, reset to -1 when a section
	 * closes, and copied into each new bean.
	 */
	private int type = -1;// 0:封面部分 1:正文部分 2:封底部分

	/**
	 * Each child value is read by stepping once past its start tag onto the text event, so
	 * Sequence_Number 12 becomes the id CHP12. Only front and back sections read belong_titles.
	 * Articles outside any section keep type -1, match neither branch and are never created.
	 */
	public ArrayList<ArticleBean> readFromXml(InputStream inStream) {
		type = -1;// 上次解析留下的类型不带入本文档
		ArticleBean currentArticleBean = null;

		ArrayList<ArticleBean> articles = null;

		XmlPullParser pullParser = Xml.newPullParser();

		try {
			pullParser.setInput(inStream, "UTF-8"); // 为Pull解释器设置要解析的XML数据
			int event = pullParser.getEventType();

			while (event != XmlPullParser.END_DOCUMENT) {

				switch (event) {
				case XmlPullParser.START_DOCUMENT:// 文档开始
					// The list exists only once START_DOCUMENT is seen, so a failure in setInput
					// returns null.
					articles = new ArrayList<ArticleBean>();
					break;
				case XmlPullParser.START_TAG:
					String tagName = pullParser.getName();
					if (tagName.equalsIgnoreCase("front_of_book")) {
						type = 0;
					} else if (tagName.equals("body_of_book")) {
						type = 1;
					} else if (tagName.equals("back_of_book")) {
						type = 2;
					}
					if (type == 0 || type == 2) {
						if (tagName.equalsIgnoreCase("article")) {
							currentArticleBean = new ArticleBean();
							currentArticleBean.type = type;
						} else if (tagName.equalsIgnoreCase("unit_content")) {
							// next() moves onto the element's text; the loop's own next() at the
							// bottom then steps past it.
							event = pullParser.next();
							currentArticleBean.content = pullParser.getText();
						} else if (tagName.equalsIgnoreCase("title")) {
							event = pullParser.next();
							currentArticleBean.title = pullParser.getText();
						} else if (tagName.equalsIgnoreCase("belong_titles")) {
							event = pullParser.next();
							currentArticleBean.belongTitle = pullParser
									.getText();
						} else if (tagName
								.equalsIgnoreCase("Sequence_Number")) {
							event = pullParser.next();
							currentArticleBean.id = "CHP"
									+ pullParser.getText();
							Logg.d("sumirrowu", "type=" + currentArticleBean.type + " id=" + currentArticleBean.id);
						}
					}
					if (type == 1) {
						if (tagName.equalsIgnoreCase("article")) {
							currentArticleBean = new ArticleBean();
							currentArticleBean.type = type;
						} else if (tagName.equalsIgnoreCase("unit_content")) {
							event = pullParser.next();
							currentArticleBean.content = pullParser.getText();
						} else if (tagName.equalsIgnoreCase("title")) {
							event = pullParser.next();
							currentArticleBean.title = pullParser.getText();
						} else if (tagName
								.equalsIgnoreCase("Sequence_Number")) {
							event = pullParser.next();
							currentArticleBean.id = "CHP"
									+ pullParser.getText();
							Logg.d("sumirrowu", "type=" + currentArticleBean.type + " id=" + currentArticleBean.id);
						}
					}

					break;

				case XmlPullParser.END_TAG: // 判断当前事件是否是标签元素结束事件
					if (pullParser.getName().equalsIgnoreCase("front_of_book")
							|| pullParser.getName().equalsIgnoreCase(
									"body_of_book")
							|| pullParser.getName().equals("back_of_book")) {
						// After a section closes, articles are ignored until another section
						// opens.
						type = -1;
					}
					if (pullParser.getName().equalsIgnoreCase("article")) {
						if (currentArticleBean != null) {
							// Beans are added only at their closing tag and then cleared, so an
							// article cut off by an error is not in the result.
							articles.add(currentArticleBean);
							currentArticleBean = null;
						}
					}
					break;
				}
				event = pullParser.next();
			}
			return articles;
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Reached only after an exception; returns the articles added before the failure, or null
		// if the document start was never reached.
		return articles;
	}

	/**
	 * Ignores section tags and stamps every article with articleType. It also reads Identifier and
	 * Page_Number2, but not belong_titles.
	 */
	public ArrayList<ArticleBean> readFromXml(InputStream inStream, int articleType) {
		ArticleBean currentArticleBean = null;

		ArrayList<ArticleBean> articles = null;

		XmlPullParser pullParser = Xml.newPullParser();

		try {
			pullParser.setInput(inStream, "UTF-8"); // 为Pull解释器设置要解析的XML数据
			int event = pullParser.getEventType();

			while (event != XmlPullParser.END_DOCUMENT) {
				switch (event) {

				case XmlPullParser.START_DOCUMENT:// 文档开始
					articles = new ArrayList<ArticleBean>();
					break;

				case XmlPullParser.START_TAG:
					String tagName = pullParser.getName();
					// The caller's type is reapplied on every start tag, so a reset at a section
					// end tag lasts only until the next element.
					type = articleType;
					if (tagName.equalsIgnoreCase("article")) {
						currentArticleBean = new ArticleBean();
						currentArticleBean.type = type;
					} else if (tagName.equalsIgnoreCase("unit_content")) {
						event = pullParser.next();
						currentArticleBean.content = pullParser.getText();
					} else if (tagName.equalsIgnoreCase("title")) {
						event = pullParser.next();
						currentArticleBean.title = pullParser.getText();
					} else if (tagName.equalsIgnoreCase("Sequence_Number")) {
						event = pullParser.next();
						String id = pullParser.getText();
						// Drops the first character whenever an underscore appears anywhere: _3
						// gives CHP3, while A_3 gives CHP_3.
						if (id.contains("_")) {
							id = id.substring(1, id.length());
						}
						currentArticleBean.id = "CHP" + id;
						Logg.d("sumirrowu", "article=" + currentArticleBean.id
								+ " type=" + currentArticleBean.type);
					} else if (tagName.equalsIgnoreCase("Identifier")) {
						event = pullParser.next();
						currentArticleBean.identifier = pullParser.getText();
					} else if (tagName.equalsIgnoreCase("Page_Number2")) {
						event = pullParser.next();
						currentArticleBean.pageNum2 = pullParser.getText();
					}
					break;

				case XmlPullParser.END_TAG: // 判断当前事件是否是标签元素结束事件
					if (pullParser.getName().equalsIgnoreCase("front_of_book")
							|| pullParser.getName().equalsIgnoreCase(
									"body_of_book")
							|| pullParser.getName().equals("back_of_book")) {
						type = -1;
					}
					if (pullParser.getName().equalsIgnoreCase("article")) {
						if (currentArticleBean != null) {
							articles.add(currentArticleBean);
							currentArticleBean = null;
						}
					}
					break;
				}
				event = pullParser.next();
			}
			return articles;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return articles;
	}

	/**
	 * Returns the whole text of the last match of an h-digit tag with an id attribute, such as <h2
	 * id="x">, not just the id value; null when nothing matches. The greedy group can run to the
	 * last quote-and-bracket pair on the same line.
	 */
	private String getId(String content) {
		String id = null;
		Pattern p = Pattern.compile("(<h[0-9]\\s)id=\"(.*)\">");
		Matcher m = p.matcher(content);
		while (m.find()) {
			id = m.group();
		}
		Logg.d("sumirrowu", "id=" + id);
		return id;
	}
}
