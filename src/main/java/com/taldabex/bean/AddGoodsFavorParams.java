package com.taldabex.bean;

import com.alibaba.fastjson.PropertyNamingStrategy;
import com.alibaba.fastjson.annotation.JSONType;

/**
 * 请求：加入收藏（command=addGoodsFavor），字段与加入试读相同
 */
@JSONType(naming = PropertyNamingStrategy.PascalCase)
public class AddGoodsFavorParams extends AddTryReadParams {
}
