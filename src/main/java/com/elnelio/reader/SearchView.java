/*
 * Provides a full-text search panel over a book's articles, built as a RelativeLayout that
 * inflates its own layout. Before searching, the host supplies the articles through setArticleList
 * and the eisbn through setEisbn. refreshData filters and ranks those articles, fills the
 * SearchAdapter, sends a search log and saves the query to the per-user history in DBAdapter. The
 * history list appears under the input while it has focus and can start a search again. Result
 * clicks reach the OnItemClickListener together with the current query, and hiding the view
 * refreshes the hosting ReaderActivity's search history view.
 */
package com.elnelio.reader;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.elnelio.BaseApplication;
import com.elnelio.R;
import com.elnelio.db.DBAdapter;
import com.elnelio.reader.log.DataSendUtil;
import com.elnelio.unity.Utils;
import com.wlx.common.util.CommonUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SearchView extends RelativeLayout {

    private Context mContext;
    private OnItemClickListener onItemClickListener;

    private TextView tvBack, tvSearch;
    private ListView lvSearch, lvSearchHistory;
    private SearchAdapter mAdapter;
    private SearchHistoryAdapter mHistoryAdapter;
    /**
     * Current results, handed to mAdapter as the same list object; a list position minus the
     * header row gives the index into it.
     */
    private ArrayList<ArticleBean> mData = new ArrayList<>();
    /**
     * Last query, set by the search button, the keyboard action and refreshData, and read by the
     * header click and the result listener.
     */
    private String mQuery;
    private View layoutView;
    private AutoCompleteTextView videoSearchInput;//搜索框编辑
    private TextView tvName;
    private ImageView imClear;
    /**
     * Articles to search, supplied by the host; refreshData does nothing while this is null or
     * empty, and it rewrites each item's content and count.
     */
    private ArrayList<ArticleBean> articleList;
    private String mEisbn;

    public String getmQuery() {
        return mQuery;
    }

    public SearchView(Context context, AttributeSet attrs) {
        super(context, attrs);

        mContext = context;
        // Inflated without a parent and then added with MATCH_PARENT params, so the inflated
        // layout fills this view.
        layoutView = inflate(context, R.layout.view_mainreader_search, null);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);
        layoutView.setLayoutParams(layoutParams);
        addView(layoutView);
        initView();
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }


    public interface OnItemClickListener {
        void OnItemClick(ArticleBean bean, String mQuery);
    }

    public void setArticleList(ArrayList<ArticleBean> articleList) {
        this.articleList = articleList;
    }

    public void setEisbn(String eisbn) {
        this.mEisbn = eisbn;
    }

    private void initView() {
        tvBack = (TextView) layoutView.findViewById(R.id.shujia_id); // 返回键
        tvSearch = (TextView) layoutView.findViewById(R.id.tv_search);
        lvSearch = (ListView) layoutView.findViewById(R.id.lv_search);
        mAdapter = new SearchAdapter(mContext);
        // The header is added before setAdapter, so it becomes position 0 of lvSearch.
        addHeaderView();
        mAdapter.setmData(mData);
        lvSearch.setAdapter(mAdapter);
        // Tapping the panel background hides the keyboard and the history list.
        layoutView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                CommonUtils.hideKeyboard(mContext, videoSearchInput);
                lvSearchHistory.setVisibility(GONE);
            }
        });
        videoSearchInput = (AutoCompleteTextView) layoutView.findViewById(R.id.vedio_search_input);
        videoSearchInput.setOnEditorActionListener(mEditorActionListener);
        lvSearchHistory = (ListView) layoutView.findViewById(R.id.lv_search_history);
        imClear = (ImageView) layoutView.findViewById(R.id.im_clear);
        mHistoryAdapter = new SearchHistoryAdapter(mContext);
        lvSearchHistory.setAdapter(mHistoryAdapter);
        lvSearchHistory.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                SearchHistoryBean item = (SearchHistoryBean) mHistoryAdapter.getItem(position);
                // The text is filled in even for an empty entry, but only a non-empty entry runs a
                // search.
                videoSearchInput.setText(item.searchHistory);
                if (!TextUtils.isEmpty(item.searchHistory)) {
                    lvSearchHistory.setVisibility(GONE);
                    refreshData(item.searchHistory);
                    CommonUtils.hideKeyboard(mContext, videoSearchInput);
                }
            }
        });
        videoSearchInput.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // History is reloaded from the database on every focus change, keyed by the
                // current user's name, and shows only while the input is focused and the history
                // is non-empty.
                ArrayList<SearchHistoryBean> searchList = DBAdapter.getInstance(BaseApplication.getAppContext()).getSearchHistoryList(DBAdapter
                        .getInstance(BaseApplication.getAppContext()).getUserInfoData().name);
                if (hasFocus && searchList.size() > 0) {
                    lvSearchHistory.setVisibility(VISIBLE);
                    mHistoryAdapter.setmData(searchList);
                    mHistoryAdapter.notifyDataSetChanged();
                } else {
                    lvSearchHistory.setVisibility(GONE);
                }
            }
        });
        videoSearchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                String inputText = s.toString();
                // The clear icon shows only while the input has text.
                if (!TextUtils.isEmpty(inputText)) {
                    imClear.setVisibility(VISIBLE);
                } else {
                    imClear.setVisibility(INVISIBLE);
                }

            }

        });
        imClear.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clearing empties the input and the results and hides the header label, but
                // leaves mQuery unchanged.
                videoSearchInput.setText("");
                mData.clear();
                mAdapter.setmData(mData);
                mAdapter.notifyDataSetChanged();
                tvName.setVisibility(GONE);
            }
        });
        lvSearch.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (onItemClickListener != null) {
                    // 列表首项为头部视图，需减一
                    onItemClickListener.OnItemClick(mData.get(position - 1), mQuery);
                }
            }
        });
        tvBack.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Goes through the overridden setVisibility, so closing also animates and
                // refreshes the reader's history view.
                setVisibility(GONE);
            }
        });
        tvSearch.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Empty input skips the search but still shows the header label; clicking that
                // label then shows the empty-query toast.
                mQuery = videoSearchInput.getText().toString();
                if (!TextUtils.isEmpty(mQuery)) {
                    refreshData(mQuery);
                }
                lvSearchHistory.setVisibility(GONE);
                CommonUtils.hideKeyboard(mContext, videoSearchInput);
                tvName.setVisibility(View.VISIBLE);

            }

        });
    }

    private TextView.OnEditorActionListener mEditorActionListener = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(final TextView textView, int actionId, KeyEvent event) {
            // Runs the same steps as the search button for the keyboard's search action; returning
            // false leaves the default IME handling in place.
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                mQuery = textView.getText().toString();
                if (!TextUtils.isEmpty(mQuery)) {
                    refreshData(mQuery);
                }
                lvSearchHistory.setVisibility(GONE);
                CommonUtils.hideKeyboard(mContext, textView);
                tvName.setVisibility(View.VISIBLE);
            }
            return false;
        }
    };

    private void addHeaderView() {
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View convertView = inflater.inflate(R.layout.searchview_header, null);
        tvName = (TextView) convertView.findViewById(R.id.tv_name);
        tvName.setVisibility(GONE);
        tvName.setText(mContext.getResources().getString(R.string.search_rw));
        convertView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The header passes the last query to Utils.startMedbooksIpmph, or shows a toast
                // if there is none.
                if (TextUtils.isEmpty(mQuery)) {
                    Toast.makeText(mContext, R.string.search_content_empty, Toast.LENGTH_LONG).show();
                } else {
                    Utils.startMedbooksIpmph(mQuery, mContext);
                }
            }
        });
        lvSearch.addHeaderView(convertView);
    }

    /**
     * 此方法刷新查询结果界面
     *
     * @param query
     */
    public void refreshData(String query) {
        // Returns before recording the query, logging or saving history when there is nothing to
        // search.
        if (articleList == null || articleList.size() == 0) {
            return;
        }
        mQuery = query;

        // A search log is sent on every call that gets past the check above, whether or not
        // anything matches.
        DataSendUtil.getInstance(mContext).createSearchLogAndSend(mEisbn, mQuery);

        if (query != null && !query.isEmpty()) {
            SearchHistoryBean historyBean = new SearchHistoryBean();
            historyBean.userId = DBAdapter.getInstance(mContext).getUserInfoData().name;
            historyBean.searchHistory = mQuery;
            DBAdapter.getInstance(mContext).saveSearchHistory(historyBean);
        }
        mData.clear();
        lvSearch.setVisibility(VISIBLE);
        String regString = "(?is)<(.*?)>"; // 去掉html中的所有标签

        for (ArticleBean item : articleList) {
            // Overwrites the article's own content with the search form, so later calls work on
            // already converted text.
            item.content = ReaderUtil.createStringForSearch(item.content, "");
            String content = item.content.replaceAll(regString, "");

            // Matching runs on the tag-free text, so text inside tags never matches;
            // String.indexOf is case-sensitive.
            int index = content.indexOf(query);

            // The split length serves as the base score: with query "ab", "xaby" gives 2 parts and
            // "xabyab" also gives 2, because trailing empty strings are dropped; a non-empty text
            // without a match gives 1.
            int count = content.split(Pattern.quote(query)).length;

            // Counts h1 to h6 elements in the content with tags kept whose text contains the
            // quoted query; the \1 back-reference requires the closing tag to match the opening
            // level, and each such heading adds 1 to the score.
            String regStrHcount = String.format("(?is)<h([1-6]).*?>.*?%s.*?</h\\1>", Pattern.quote(query));
            Pattern headingPattern = Pattern.compile(regStrHcount);
            Matcher headingMatcher = headingPattern.matcher(item.content);
            int headingCount = 0;
            while (headingMatcher.find()) {
                headingCount++;
            }

            item.count = count + headingCount;

            // The score is written to every article, but only articles that contain the query are
            // kept.
            if (index != -1) {
                mData.add(item);
            }
        }
        if (!mData.isEmpty()) {
            try {
                System.setProperty("java.util.Arrays.useLegacyMergeSort", "true");
                Collections.sort(mData, new Comparator<ArticleBean>() {
                    @Override
                    public int compare(ArticleBean lhs, ArticleBean rhs) {
                        // Orders results by score, highest first.
                        return rhs.count > lhs.count ? 1 : -1;
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The adapter receives the query along with the ranked list.
            mAdapter.setCurrentQuery(mQuery);
            mAdapter.setmData(mData);
            mAdapter.notifyDataSetChanged();
        } else {
            // With no match the shared list has already been cleared, and a short toast reports
            // the empty result.
            Toast.makeText(mContext, mContext.getString(R.string.no_result), Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * 此方法重置SearchView
     */
    public void reset() {
        // Clears the results and the query without notifying the adapter or changing the input
        // text.
        mData.clear();
        mQuery = "";
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);

        // The keyboard is hidden on every visibility change.
        CommonUtils.hideKeyboard(mContext, this);

        if (visibility == View.VISIBLE) {
            this.startAnimation(AnimationUtils.loadAnimation(mContext,
                    R.anim.window_open));
        } else {
            // Hiding casts the context to ReaderActivity and uses its mContent, so the view must
            // be hosted in that activity once its content fragment is set; any other context fails
            // the cast.
            this.startAnimation(AnimationUtils.loadAnimation(mContext,
                    R.anim.window_close));

            ((ReaderActivity) mContext).mContent.refreshSearchHistoryView();
        }
    }
}
