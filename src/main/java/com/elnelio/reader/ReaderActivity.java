/*
 * Hosts the book reader screen, with a MainReaderFragment as the main content and a
 * CatalogFragment in a sliding side menu, and passes events between them. onCreate reads bookId,
 * fileType and eisbn from the launching Intent and builds both fragments from those values. It
 * also registers the activity as the update listener of DownloadVideoManager. Catalog and note
 * clicks go to the content fragment, and changes to bookmarks, notes, articles and downloads go
 * back to the catalog. Touches, the back key and activity results are forwarded to the content
 * fragment, and onDestroy unregisters the listener and sends a reading log that runs from
 * beginTime to endTime.
 */
package com.elnelio.reader;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.ActionMode;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.elnelio.R;
import com.elnelio.downloadvideo.DownloadVideoManager;
import com.elnelio.downloadvideo.VideoBean;
import com.elnelio.login.SyncDataUtil;
import com.elnelio.reader.catalog.CatalogBean;
import com.elnelio.reader.catalog.CatalogFragment;
import com.elnelio.reader.log.DataSendUtil;
import com.elnelio.slidingmenu.SlidingFragmentActivity;
import com.elnelio.slidingmenu.SlidingMenu;
import com.elnelio.unity.Utils;
import com.umeng.analytics.MobclickAgent;
import com.wlx.common.util.DeviceUtil;
import com.wlx.common.util.Logg;

/**
 * Implements three callback interfaces, so the two fragments and the download manager reach each
 * other only through this activity.
 */
public class ReaderActivity extends SlidingFragmentActivity implements MainReaderFragment.ReaderFragmentInterface,
        CatalogFragment.CatalogFragmentInterface, DownloadVideoManager.UpdateViewInterface {
    /**
     * Restored from saved state when present, otherwise created in onCreate; most callbacks below
     * use it directly and rely on onCreate having set it.
     */
    public MainReaderFragment mContent;
    private CatalogFragment mMenu;
    private SlidingMenu sm;
    public String bookId = null;
    private int fileType;
    public String mEisbn = null;
    public String beginTime; // 阅读开始时间
    public String endTime;// 阅读结束时间

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Formatted once at creation and paired with the time taken in onDestroy for the reading
        // log.
        beginTime = ReaderUtil.getDateFromat(System.currentTimeMillis());

        setContentView(R.layout.responsive_content_frame);

        bookId = getIntent().getStringExtra("bookId");
        fileType = getIntent().getIntExtra("fileType", 0);
        mEisbn = getIntent().getStringExtra("eisbn");
        // A missing or empty eisbn falls back to a fixed value, so the content fragment and the
        // reading log get a non-empty identifier.
        if (mEisbn == null || mEisbn.isEmpty()) {
            mEisbn = "1122_3344_5566";
        }

        Logg.d("sumirrowu", "mBookId=" + bookId);

        // 单栏布局可滑出目录，双栏布局目录常驻且禁止滑动
        if (findViewById(R.id.menu_frame) == null) {
            setBehindContentView(R.layout.menu_frame);
            getSlidingMenu().setSlidingEnabled(true);
            getSlidingMenu().setTouchModeAbove(0);
        } else {
            // In the two-pane layout the menu frame is part of the content layout itself, so the
            // sliding menu only gets an empty placeholder behind it.
            View v = new View(this);
            setBehindContentView(v);
            getSlidingMenu().setSlidingEnabled(false);
            getSlidingMenu().setTouchModeAbove(2);
        }


        // set the Behind View Fragment
        mMenu = new CatalogFragment(bookId, fileType);
        // R.id.menu_frame exists in either layout: in the behind view for single-pane, and in the
        // content layout for two-pane.
        getSupportFragmentManager().beginTransaction().replace(R.id.menu_frame, mMenu).commit();

        // customize the SlidingMenu
        sm = getSlidingMenu();
        // On tablets the open menu leaves half the screen width of content visible; phones use a
        // fixed dimension resource instead.
        if (Utils.isPad()) {
            sm.setBehindOffset(DeviceUtil.SCREEN_WIDTH / 2);
        } else {
            sm.setBehindOffsetRes(R.dimen.slidingmenu_offset);
        }

        sm.setShadowWidthRes(R.dimen.shadow_width);
        sm.setShadowDrawable(R.drawable.shadow);
        sm.setBehindScrollScale(.25f);
        sm.setFadeDegree(.25f);

        // Resets the shared CSS for this book before the content fragment is attached and renders.
        ReaderUtil util = new ReaderUtil("");
        util.resetCommonCSS(bookId);

        // After recreation, the fragment manager returns the instance stored under the same key
        // that onSaveInstanceState writes, so no second content fragment is created.
        if (savedInstanceState != null) {
            mContent = (MainReaderFragment) getSupportFragmentManager().getFragment(savedInstanceState, "mContent");
        }
        if (mContent == null) {
            mContent = new MainReaderFragment(bookId, mEisbn, fileType);
        }

        // set the Above View Fragment
        getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, mContent).commit();

        // 下载视频更新UI,这里先加监听
        DownloadVideoManager.getInstance().setUpdateViewInterface(this);

        //上传已有离线笔记
        SyncDataUtil.getInstance(ReaderActivity.this).uploadNoteList(false, null);

        //设置打开关闭目录监听
        sm.setOnOpenListener(new SlidingMenu.OnOpenListener() {

            // Keeps the content fragment's catalog icon in step with whether the menu is open.
            @Override
            public void onOpen() {
                mContent.refreshOpenSlidingMenuIcon(true);
            }
        });

        sm.setOnCloseListener(new SlidingMenu.OnCloseListener() {

            @Override
            public void onClose() {
                mContent.refreshOpenSlidingMenuIcon(false);
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        long systemTime = System.currentTimeMillis();
        endTime = ReaderUtil.getDateFromat(systemTime);
        // The log is sent only when both timestamps formatted to non-empty strings.
        if (beginTime != null && endTime != null && !beginTime.isEmpty() && !endTime.isEmpty()) {

            //保存并发送阅读日志
            DataSendUtil.getInstance(ReaderActivity.this).createReaderLogAndSend(mEisbn, beginTime, endTime);
        }

        //关闭后，上传已有笔记
        SyncDataUtil.getInstance(ReaderActivity.this).uploadNoteList(false, null);

        // 视频下载不再更新已关闭的阅读页
        DownloadVideoManager.getInstance().setUpdateViewInterface(null);

        // The ReaderUtil map is static and outlives this activity, so it is emptied here before
        // another book opens.
        ReaderUtil.ingoreEncryptMediaMap.clear();
        ReaderUtil.mediaFlush(bookId);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Writes the key that onCreate reads back.
        getSupportFragmentManager().putFragment(outState, "mContent", mContent);
    }

    @Override
    public void loadArticle(String articleId, int type) {
        CatalogBean catalogBean = new CatalogBean();
        catalogBean.id = articleId;
        catalogBean.type = type;

        // Passes the article now shown in the content fragment to the catalog, so the catalog can
        // reflect the current article.
        mMenu.setCatalogBean(catalogBean);
    }


    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return super.onTouchEvent(event);
    }

    /*
     * 书签变化后刷新目录中的书签列表
     */
    @Override
    public void notifyBookMark() {
        mMenu.refreshBookMarkList();
    }

    /*
     * 笔记变化后刷新目录中的笔记列表
     */
    @Override
    public void notifyNoteList() {
        mMenu.refreshNoteList();
    }

    @Override
    public void clickCatalog(CatalogBean catalog) {
        mContent.loadArticle(catalog);

        // Closes the menu 50 ms after the load starts, through a Handler bound to the calling
        // thread's looper.
        new Handler().postDelayed(new Runnable()
        {
            public void run()
            {
                getSlidingMenu().showContent();
            }
        }, 50);
    }

    @Override
    public void clickNote(NoteBean note) {
        CatalogBean catalogBean = new CatalogBean();
        // A note maps onto a catalog entry by its page index and article type; the uuid then tells
        // the content fragment where to scroll.
        catalogBean.id = note.pageIndex;
        catalogBean.type = note.articleType;

        mContent.loadArticleAndScrollToUUID(catalogBean, note.uuid);

        new Handler().postDelayed(new Runnable()
        {
            public void run()
            {

                getSlidingMenu().showContent();
            }
        }, 50);
    }

    // 手势点击判定坐标
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Every touch records its coordinates on the content fragment and feeds its gesture
        // detector before normal dispatch, even when a child view later consumes the event.
        int mPopPositionY = (int) ev.getY();
        int mPopPositionX = (int) ev.getX();
        mContent.setPopPosXAndY(mPopPositionX, mPopPositionY);
        if (mContent.mGestureDetector != null) {
            mContent.mGestureDetector.onTouchEvent(ev);
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public synchronized boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back first closes an open search panel and consumes the key; only otherwise does default
        // back handling run.
        if (keyCode == KeyEvent.KEYCODE_BACK && mContent.mSearchView != null && mContent.mSearchView.isShown()) {
            mContent.mSearchView.setVisibility(View.GONE);
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result is also forwarded to the content fragment.
        mContent.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Download callbacks: catalog changes go to the menu fragment, and video reloads go to the
     * content fragment.
     */
    @Override
    public void notifyVideoCatalog(VideoBean bean) {
        mMenu.notifyUpdateVideoCatalog(bean);
    }

    @Override
    public void notifyUpdateAllCheck(boolean isAllCheck) {
        mMenu.notifyUpdateVideoAllCheck(isAllCheck);
    }

    @Override
    public void notifyReloadVideo(String videoId, String videoPath, String state) {
        mContent.reloadVideo(videoId, videoPath, state);
    }

    /**
     * 视频删除后更新目录中的视频列表
     */
    @Override
    public void notifyVideoCatalogDelete(VideoBean bean) {
        mMenu.notifyVideoDelete(bean);
    }

    @Override
    public void notifyOpenCatalog(boolean isExpend) {
        // isExpend true opens the catalog; false returns to the content.
        if (isExpend)
            sm.showMenu();
        else sm.showContent();

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Umeng session tracking needs these onResume and onPause calls in pairs.
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }


    @Override
    public void onActionModeStarted(ActionMode mode) {
        // Lets the content fragment adjust the action mode's menu before the framework continues.
        if (mContent != null)
            mContent.createActionMenu(mode);
        super.onActionModeStarted(mode);
    }
}
