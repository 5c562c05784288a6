/*
 * Adds list formatting to Html.fromHtml output. handleTag keeps a stack of open ul, ol and dd
 * tags, and each closing li calls appendListItem. That method ends the item's line and spans it
 * with a bullet or a number, indented 15 px per nesting level.
 */
package com.calmevio.putianapp.util;

import android.text.Editable;
import android.text.Html;
import android.text.style.BulletSpan;
import android.text.style.LeadingMarginSpan;

import java.util.Vector;

import org.xml.sax.XMLReader;

/**
 * 无序列表（项目符号）、有序列表（自动编号）的html处理，
 * 实现android.text.Html.TagHandler接口
 */
public class ListTagHandler implements Html.TagHandler {
	/**
	 * 有序标志记数
	 */
	private int orderedIndex = 0;

	private Vector<String> listTags = new Vector<String>();

	@Override
	public void handleTag(boolean opening, String tag, Editable output, XMLReader xmlReader) {
		if (tag.equals("ul") || tag.equals("ol") || tag.equals("dd")) {
			if (opening) {
				// 当前是列表开标签
				listTags.add(tag);
			} else {
				// 当前是列表闭标签
				listTags.remove(tag);
			}
			// 有序列表个数记数归零
			orderedIndex = 0;
		} else if (tag.equals("li")) {
			if (!opening) {
				appendListItem(output);
			}
		}
	}

	/**
	 * @param output
	 * @description 附加single item
	 */
	private void appendListItem(Editable output) {
		// 如果向量最后一个标签与"ul"相等的话
		if (listTags.lastElement().equals("ul")) {
			// 首先在output中进行换行
			output.append("\n");
			// 对output内容以"\n"为标准切分
			String[] split = output.toString().split("\n");
			// 最后一行的长度
			int lastIndex = split.length - 1;
			// Example: output "Apple" becomes "Apple\n"; split drops the trailing empty string, so
			// the last line has length 5 and start is 6 - 5 - 1 = 0, and the span covers the whole
			// item.
			int lastItemLength = split[lastIndex].length();
			// 最后一行的起始位置
			int start = output.length() - lastItemLength - 1;
			output.setSpan(new BulletSpan(listTags.size() * 15), start, output.length(), 0);
		} else if (listTags.lastElement().equals("ol")) {
			orderedIndex++;
			output.append("\n");
			String[] split = output.toString().split("\n");

			int lastIndex = split.length - 1;
			int lastItemLength = split[lastIndex].length();
			int start = output.length() - lastItemLength - 1;
			// The number goes in at the line start before the margin span is set, so the second
			// item of an ol reads "2. " followed by its text.
			output.insert(start, orderedIndex + ". ");
			output.setSpan(new LeadingMarginSpan.Standard(listTags.size() * 15), start, output.length(), 0);
		}
	}
}
