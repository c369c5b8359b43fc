package com.taldabex.activity;

import com.elnelio.bookcity.MyCollectonsActivity;

/**
 * 书城“我的收藏”，即我的收藏页
 */
public class BookShopMyFavorActivity extends MyCollectonsActivity {
}
