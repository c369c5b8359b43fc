package com.taldabex.activity;

import com.elnelio.bookcity.SearchActivity;

/**
 * 书城搜索，即图书搜索页
 */
public class BookShopSearchActivity extends SearchActivity {
}
