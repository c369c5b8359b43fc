/*
 * Comment request body that inherits eisbn, goodId, userName and device info through the favor
 * params and adds content and addTime. fastjson writes all keys in PascalCase, such as "Content"
 * and "AddTime".
 */
package com.taldabex.bean;

import com.alibaba.fastjson.PropertyNamingStrategy;
import com.alibaba.fastjson.annotation.JSONType;

/**
 * 请求：添加评论（command=addGoodsComment），在收藏参数上加评论内容与时间
 */
@JSONType(naming = PropertyNamingStrategy.PascalCase)
public class AddGoodsCommentParams extends AddGoodsFavorParams {
	private String content;
	private String addTime;

	public String getContent() { return content; }
	public void setContent(String content) { this.content = content; }

	public String getAddTime() { return addTime; }
	public void setAddTime(String addTime) { this.addTime = addTime; }
}
