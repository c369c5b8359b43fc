/*
 * Shows the signed-in user's cloud book list in a RecyclerView that can switch between grid and
 * list layouts, with pull-to-refresh, keyword filtering and live download progress. Making the
 * view VISIBLE registers it with the DownloadManager and EventBus and schedules an auto-refresh.
 * The refresh sends an encrypted request whose answer arrives in onResult or onError. onResult
 * merges the server list with locally stored books into mData, and setDisplayData filters mData
 * into displayData, which the adapter shows. Download callbacks and book events find a book by id
 * in displayData, update its status, and redraw only that row when it is on screen.
 */
package com.elnelio;

import android.app.ProgressDialog;
import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AutoCompleteTextView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.elnelio.bookcity.BookParse;
import com.elnelio.db.DBAdapter;
import com.elnelio.download.BookEvent;
import com.elnelio.download.DownloadInfo;
import com.elnelio.download.DownloadManager;
import com.elnelio.download.DownloadViewInterface;
import com.elnelio.reader.ReaderUtil;
import com.elnelio.unity.AESCrypt;
import com.elnelio.unity.Utils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.wlx.common.http.HttpUtil;
import com.wlx.common.http.TaskEntity;
import com.wlx.common.util.CommonUtils;
import com.wlx.common.util.Logg;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.io.File;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;
import org.xutils.common.Callback;

/**
 * It serves as the HTTP result listener for the book-list request and as the DownloadViewInterface
 * that DownloadManager reports progress to while this view is visible.
 */
public class CloudBookShelfView extends LinearLayout implements View.OnClickListener, TaskEntity.OnResultListener,DownloadViewInterface {
    private View layoutView;
    /**
     * Records which layout manager is installed. This lets a click on the already-active layout
     * button do nothing, and lets updatePosDownloadView ask the right manager for the first
     * visible row. It starts as grid to match the grid manager and the selected grid button set in
     * initView.
     */
    private int currentLayout = BasicConfig.SHOW_LAYOUT_GRID;
    private Context mContext;
    private ImageButton imGrid,imList;
    private RecyclerView recyclerView;
    private GridLayoutManager gridLayoutManager;
    private LinearLayoutManager linearLayoutManager;
    private BookShelfAdapter adapter;
    /**
     * Full merged book list from the last refresh; it is replaced by the locally stored list when
     * the request fails.
     */
    private List<BookBean> mData = new ArrayList<>();
    /**
     * Subset of mData matching searchKeyWord, holding the same BookBean objects. This is the list
     * the adapter is given, so download callbacks index into it.
     */
    private List<BookBean> displayData = new ArrayList<>();
    private ProgressDialog progressDialog;
    private AutoCompleteTextView inputSearch;
    private ImageView imClear;
    /**
     * Keyword last submitted from the search box; empty means no filter.
     */
    private String searchKeyWord = "";
    private PtrClassicFrameLayout ptrFrameLayout;
    private TextView tvEmpty;
    /**
     * Each constructor stores the context, builds the child views and adds the inflated layout as
     * this view's child.
     */
    public CloudBookShelfView(Context context) {
        super(context);
        this.mContext = context;
        initView();
        addView(layoutView);
    }

    public CloudBookShelfView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;
        initView();
        addView(layoutView);
    }

    public CloudBookShelfView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.mContext = context;
        initView();
        addView(layoutView);
    }
    /**
     * Empties the search box, the filter and both lists, then redraws the now empty adapter.
     * tvEmpty keeps its current visibility because setDisplayData is not called.
     */
    public void clearData()
    {
        inputSearch.setText("");
        searchKeyWord="";
        mData.clear();
        displayData.clear();
        adapter.notifyDataSetChanged();
    }
    /**
     * Inflates the layout and starts in grid mode, with a span count read from the application
     * settings. It then wires the buttons, search box, pull-to-refresh handler, scroll listener
     * and item clicks. Change animations are turned off on the item animator, so notifyItemChanged
     * redraws a row without a change animation.
     */
    private void initView() {
        layoutView = inflate(mContext, R.layout.view_cloud_book_shelf_layout, null);
        recyclerView = (RecyclerView) layoutView.findViewById(R.id.iRecyclerView);
        imGrid = (ImageButton) layoutView.findViewById(R.id.im_grid);
        imList = (ImageButton) layoutView.findViewById(R.id.im_list);
        gridLayoutManager = new GridLayoutManager(mContext, BaseApplication.getInstance().getShelfGridSize());
        linearLayoutManager = new LinearLayoutManager(mContext);
        adapter = new BookShelfAdapter(mContext);
        recyclerView.setLayoutManager(gridLayoutManager);
        recyclerView.setAdapter(adapter);
        imGrid.setSelected(true);
        tvEmpty = (TextView) layoutView.findViewById(R.id.tv_empty);
        inputSearch = (AutoCompleteTextView) layoutView.findViewById(R.id.vedio_search_input);
        imClear = (ImageView) layoutView.findViewById(R.id.im_clear);
        ptrFrameLayout = (PtrClassicFrameLayout) layoutView.findViewById(R.id.refreshView);
        imGrid.setOnClickListener(this);
        imList.setOnClickListener(this);
        imClear.setOnClickListener(this);
        inputSearch.setOnEditorActionListener(mEditorActionListener);
        inputSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The clear button shows only while the box holds text; INVISIBLE keeps its space
                // in the layout.
                String inputText=s.toString();
                if(!TextUtils.isEmpty(inputText))
                {
                    imClear.setVisibility(VISIBLE);
                }else{
                    imClear.setVisibility(INVISIBLE);
                }
            }
        });
        ptrFrameLayout.setPtrHandler(new PtrHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                // Every pull, including the one started by autoRefresh in notifyCloudShelfData,
                // reloads the list without the progress dialog.
                getCloudBooks(false);
            }

            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // A refresh is allowed only when the list is scrolled to its top, so pulling down
                // mid-list scrolls the list instead.
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
            }
        });
        ((SimpleItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Image loading pauses while the list is dragged or settling and resumes
                // when scrolling stops.
                switch (newState) {
                    case RecyclerView.SCROLL_STATE_IDLE:
                        // 恢复加载
                        try {
                            ImageLoader.getInstance().resume();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                    case RecyclerView.SCROLL_STATE_DRAGGING:
                        // 暂停加载
                        try {
                            ImageLoader.getInstance().pause();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                    case RecyclerView.SCROLL_STATE_SETTLING:
                        // 暂停加载
                        try {
                            ImageLoader.getInstance().pause();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                }
            }
        });
        // Tapping a book opens it only when its downstatus is 7; taps on books with any other
        // downstatus are ignored here.
        adapter.setOnItemClickListener(new OnItemClickListener<BookBean>() {
            @Override
            public void onItemClick(int position, BookBean bookBean, View view) {
                if(bookBean.downstatus== 7)
                {
                    Utils.openBook(bookBean,mContext);
                }
            }
        });
    }

    /**
     * Runs only for the keyboard's search action. A non-empty query filters the list at once. An
     * empty one is stored but leaves the current list as shown, so the clear button is the way
     * back to the full list.
     */
    private TextView.OnEditorActionListener mEditorActionListener = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                searchKeyWord=v.getText().toString();
                if(!TextUtils.isEmpty(searchKeyWord))
                {
                    setDisplayData(searchKeyWord);
                }
                CommonUtils.hideKeyboard(mContext, inputSearch);
            }
            // Returning false lets the text view go on with its default handling of the action.
            return false;
        }
    };
    /**
     * Reuses one dialog for the view's lifetime, updating its message and showing it only if it is
     * not already up.
     */
    private void showProgressDialog(String message) {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(mContext);
        }
        progressDialog.setMessage(message);
        if (!progressDialog.isShowing()) progressDialog.show();
    }
    private void dismissProgressDialog() {
        if (progressDialog != null) progressDialog.dismiss();
    }

    /**
     * Builds the request body, encrypts it, and queues it at the head of the HTTP queue under
     * TASK_ID1. The reply comes back to onResult or onError through this listener. With
     * isNeedDialog true, a loading dialog stays up until one of those callbacks dismisses it.
     */
    private void getCloudBooks(boolean isNeedDialog) {
        if (isNeedDialog) showProgressDialog(mContext.getString(R.string.loading));
        String url = BasicConfig.SIMULTUSERRBOOKS_URL;
        JSONObject loginObj = new JSONObject();
        try {
            loginObj.put("UserName", DBAdapter.getInstance(mContext.getApplicationContext()).getUserInfoData().name);
            // A page size of 10000 with page index 0 asks for the whole list in one response.
            loginObj.put("PageSize", 10000);
            loginObj.put("PageIndex", 0);
            loginObj.put("deviceinfo", Utils.getDeviceInfo());
            // The encrypted JSON is URL-encoded before it is appended as the json parameter, so
            // characters in the encrypted text that are special in a URL reach the server intact.
            url += "&json=" + URLEncoder.encode(AESCrypt.getInstance("AES_KEY_16_CHARS").encrypt(loginObj.toString()));
            HttpUtil.AddTaskToQueueHead(url, BasicConfig.TASK_ID1, null, this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Visibility drives the view's lifecycle. GONE detaches the view from download callbacks and
     * events. VISIBLE attaches it, leaves edit mode and schedules a refresh. Other values such as
     * INVISIBLE change neither. The isRegistered checks matter because EventBus throws when one
     * object is registered twice.
     */
    @Override
    public void setVisibility(int visibility) {
        if (visibility == GONE) {
            DownloadManager.getInstance().setDownloadViewInterface(null);
            if (EventBus.getDefault().isRegistered(this))
                EventBus.getDefault().unregister(this);

        } else if (visibility == VISIBLE) {
            DownloadManager.getInstance().setDownloadViewInterface(this);
            if (!EventBus.getDefault().isRegistered(this)) EventBus.getDefault().register(this);
            adapter.setEditFlag(false);
            adapter.notifyDataSetChanged();
            notifyCloudShelfData();
        }
        super.setVisibility(visibility);
    }

    /**
     * Posts autoRefresh 100 ms later instead of calling it at once, so it runs in a later pass of
     * the main thread's message queue, after the current visibility change.
     */
    private void notifyCloudShelfData() {
        ptrFrameLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                ptrFrameLayout.autoRefresh();
            }
        }, 100);
    }

    /**
     * Only a TASK_ID1 result with output is merged; any other result just ends the
     * pull-to-refresh. An empty parsed list leaves mData as it was, but the display is still
     * rebuilt from it.
     */
    @Override
    public void onResult(Object result) {
        dismissProgressDialog();
        if (result != null) {
            TaskEntity entity = (TaskEntity) result;
            if (entity.taskId == BasicConfig.TASK_ID1 && entity.outObject != null) {
                ArrayList<BookBean> moreData = BookParse.getInstance().parseCloudBookBean1(entity.outObject);
                if (moreData.size() != 0) {
                    // Books that were already read locally are added here first, so they come
                    // ahead of the server books appended after the loop.
                    mData.clear();
                    List<BookBean> localList = DBAdapter.getInstance(BaseApplication.getAppContext()).getBookBeansData();
                    for (BookBean bookBean : localList) {
                        // A local book counts as a match when BookBean's equality finds it in the
                        // server list. Its name, author, size, description and ISBN are then
                        // overwritten from the server copy and saved back to the database.
                        if (moreData.contains(bookBean)) {
                            // 更新书籍基本信息
                            int pos = moreData.indexOf(bookBean);
                            if (pos != -1) {
                                bookBean.bookName = moreData.get(pos).bookName;
                                bookBean.author = moreData.get(pos).author;
                                bookBean.bookSize = moreData.get(pos).bookSize;
                                bookBean.Description = moreData.get(pos).Description;
                                bookBean.eisbn = moreData.get(pos).eisbn;
                                // When the file type changes, the temporary zip is deleted and the
                                // download status and sizes are reset before the new type is
                                // stored. A partial download of the old type is never resumed into
                                // the new one.
                                if (bookBean.fileType != moreData.get(pos).fileType) {
                                    String bookPathTemp = ReaderUtil.rootPath + File.separator + bookBean.bookId + ".zip.tmp";
                                    File tempFile = new File(bookPathTemp);
                                    if (tempFile.exists()) tempFile.delete();
                                    bookBean.downstatus = DownloadManager.STATE_NONE;
                                    bookBean.totalSize = 0;
                                    bookBean.completeSize = 0;
                                }
                                bookBean.fileType = moreData.get(pos).fileType;
                                DBAdapter.getInstance(BaseApplication.getAppContext()).saveBookBeanData(bookBean);
                                // A book with a non-zero lastReadTime keeps its local object: it
                                // is removed from the server list and added to mData. Example:
                                // with server list [A, B] and local A already read, the loop
                                // leaves mData [A(local)] and moreData [B], and the final list is
                                // [A, B].
                                if (bookBean.lastReadTime != 0) {
                                    moreData.remove(pos);
                                    mData.add(bookBean);
                                    continue;
                                }
                                // Unread matches keep the server object but take over the local
                                // download state and sizes, so a half-finished download still
                                // shows its progress.
                                moreData.get(pos).downstatus = bookBean.downstatus;
                                moreData.get(pos).totalSize = bookBean.totalSize;
                                moreData.get(pos).completeSize = bookBean.completeSize;
                                // A book stored as downloading, for which the manager has no task
                                // under its id and save path, gets a new download started. Its
                                // status is then backed by a live transfer.
                                if (moreData.get(pos).downstatus == DownloadManager.STATE_DOWNLOADING) {
                                    DownloadInfo downloadInfo = moreData.get(pos).getDownloadInfo();
                                    DownloadInfo downloading = DownloadManager.getInstance().getDownloadInfo(downloadInfo.getDownloadId(), downloadInfo.getFileSavePath());
                                    if (downloading == null) {
                                        DownloadManager.getInstance().startDownload(downloadInfo);
                                    }
                                }
                            }
                        }
                    }
                    // Unmatched server books, plus unread matched ones, follow the read local
                    // books in server order.
                    mData.addAll(moreData);
                }
                setDisplayData(searchKeyWord);
                dismissProgressDialog();
                ptrFrameLayout.refreshComplete();
                return;
            }
        }
        // Reached when the result is null, belongs to another task, or has no output; the lists
        // are left untouched.
        ptrFrameLayout.refreshComplete();
    }

    /**
     * When the request fails, the shelf falls back to the books stored in the local database, and
     * the current filter is applied again.
     */
    @Override
    public void onError(Object result) {
        dismissProgressDialog();
        ptrFrameLayout.refreshComplete();
        mData=DBAdapter.getInstance(BaseApplication.getAppContext()).getBookBeansData();
        setDisplayData(searchKeyWord);
    }
    /**
     * Rebuilds displayData from mData. An empty word keeps all books; otherwise only books whose
     * name or author contains the word are kept, matched case-sensitively. The empty label shows
     * when nothing is kept. Example: with books "Java Basics" and "Kotlin", the word "Java" leaves
     * one entry and "java" leaves none.
     */
    private void setDisplayData(String searchWord)
    {
        displayData.clear();
        if(TextUtils.isEmpty(searchWord)) {
            displayData.addAll(mData);
        }else{
            if(mData!=null&&mData.size()>0) {
                for(BookBean itemBean:mData) {
                    if(itemBean.bookName.contains(searchWord)||itemBean.author.contains(searchWord))
                    {
                        displayData.add(itemBean);
                    }
                }
            }
        }
        if(displayData==null||displayData.size()==0) {
            tvEmpty.setVisibility(VISIBLE);
        }else{
            tvEmpty.setVisibility(GONE);
        }
        // The adapter receives displayData itself, so later in-place changes to its elements show
        // on the next redraw.
        adapter.setData(displayData);
        adapter.notifyDataSetChanged();
    }
    /**
     * Searches mData one entry at a time by bookId. The argument is lowercased but the stored ids
     * are not, so a match needs the stored id to be lowercase already. Empty or null ids and
     * absent books give -1.
     */
    private int getBookPosition(String bookId) {
        int position = -1;
        if (mData != null && mData.size() > 0) {
            int size = mData.size();
            for (int i = 0; i < size; i++) {
                if (!TextUtils.isEmpty(bookId) && bookId.toLowerCase().equals(mData.get(i).bookId)) {
                    position = i;
                    break;
                }
            }
        }
        return position;
    }
    /**
     * Same lookup as getBookPosition but over displayData, whose indices equal adapter positions.
     */
    private int getDisplayBookPosition(String bookId) {
        int position = -1;
        if (displayData != null && displayData.size() > 0) {
            int size = displayData.size();
            for (int i = 0; i < size; i++) {
                if (!TextUtils.isEmpty(bookId) && bookId.toLowerCase().equals(displayData.get(i).bookId)) {
                    position = i;
                    break;
                }
            }
        }
        return position;
    }
    /**
     * The download callbacks share one pattern. Each finds the book in displayData, sets its state
     * and redraws its row if visible. When a filter is active, each also sets the same state on
     * the book's entry in mData. A book not in the current display is not updated.
     */
    @Override
    public void onWaiting(DownloadInfo downloadInfo) {
        int pos = getDisplayBookPosition(downloadInfo.getDownloadId());
        if (pos != -1 && pos < displayData.size()) {
            displayData.get(pos).downstatus = DownloadManager.STATE_WAITING;
            updatePosDownloadView(pos,displayData.get(pos));
            if(!TextUtils.isEmpty(searchKeyWord))
            {
                int position=getBookPosition(downloadInfo.getDownloadId());
                if(position!=-1&&position<mData.size())
                {
                    mData.get(position).downstatus= DownloadManager.STATE_WAITING;
                }
            }
        }
    }

    @Override
    public void onStarted(DownloadInfo downloadInfo) {
        int pos = getDisplayBookPosition(downloadInfo.getDownloadId());
        if (pos != -1 && pos < displayData.size()) {
            displayData.get(pos).downstatus = DownloadManager.STATE_DOWNLOADING;
            updatePosDownloadView(pos,displayData.get(pos));
            if(!TextUtils.isEmpty(searchKeyWord))
            {
                int position=getBookPosition(downloadInfo.getDownloadId());
                if(position!=-1&&position<mData.size())
                {
                    mData.get(position).downstatus= DownloadManager.STATE_DOWNLOADING;
                }
            }
        }
    }

    /**
     * Records the total and received byte counts and marks the book as downloading before its row
     * is redrawn.
     */
    @Override
    public void onLoading(DownloadInfo downloadInfo, long total, long current) {
        int pos = getDisplayBookPosition(downloadInfo.getDownloadId());
        if (pos != -1 && pos < displayData.size()) {
            displayData.get(pos).totalSize = total;
            displayData.get(pos).completeSize = current;
            displayData.get(pos).downstatus = DownloadManager.STATE_DOWNLOADING;
            displayData.get(pos).setDownLoadSpeed();
            updatePosDownloadView(pos,displayData.get(pos));
            if(!TextUtils.isEmpty(searchKeyWord))
            {
                int position=getBookPosition(downloadInfo.getDownloadId());
                if(position!=-1&&position<mData.size())
                {
                    mData.get(position).totalSize = total;
                    mData.get(position).completeSize = current;
                    mData.get(position).downstatus= DownloadManager.STATE_DOWNLOADING;
                }
            }
        }
    }

    /**
     * An empty errorString means the file arrived: the book moves to the unzip state and its row
     * is fully rebound. Any text in errorString means the download failed.
     */
    @Override
    public void onSuccess(DownloadInfo downloadInfo, File result, String errorString) {
        int pos = getDisplayBookPosition(downloadInfo.getDownloadId());
        if (pos != -1 && pos < displayData.size()) {
            if (TextUtils.isEmpty(errorString)) {
                displayData.get(pos).downstatus = DownloadManager.STATE_UNZIP;
                adapter.notifyItemChanged(pos);
            } else {
                displayData.get(pos).downstatus = DownloadManager.STATE_NONE;
                updatePosDownloadView(pos,displayData.get(pos));
                try {
                    Logg.d("error", "errorString:" + errorString);
                    // errorString is parsed as JSON and its message field is shown. If it is not
                    // JSON or lacks that field, the generic download error text is shown instead.
                    JSONObject obj = new JSONObject(errorString);
                    Toast.makeText(mContext, String.format(mContext.getString(R.string.download_error_format), displayData.get(pos).bookName, obj.getString("message")), Toast.LENGTH_SHORT).show();
                } catch (Exception e) {
                    Toast.makeText(mContext, String.format(mContext.getString(R.string.download_error_format), displayData.get(pos).bookName, mContext.getString(R.string.download_error)), Toast.LENGTH_SHORT).show();
                }
            }
            if(!TextUtils.isEmpty(searchKeyWord))
            {
                int position=getBookPosition(downloadInfo.getDownloadId());
                if(position!=-1&&position<mData.size())
                {
                    if (TextUtils.isEmpty(errorString)) {
                        mData.get(position).downstatus = DownloadManager.STATE_UNZIP;
                    } else {
                        mData.get(position).downstatus = DownloadManager.STATE_NONE;
                    }
                }
            }
        }
    }

    @Override
    public void onError(DownloadInfo downloadInfo, Throwable ex, boolean isOnCallback) {
        int pos = getDisplayBookPosition(downloadInfo.getDownloadId());
        if (pos != -1 && pos < displayData.size()) {
            displayData.get(pos).downstatus = DownloadManager.STATE_STOP;
            updatePosDownloadView(pos,displayData.get(pos));
            if(!TextUtils.isEmpty(searchKeyWord))
            {
                int position=getBookPosition(downloadInfo.getDownloadId());
                if(position!=-1&&position<mData.size())
                {
                    mData.get(position).downstatus= DownloadManager.STATE_STOP;
                }
            }
        }
    }

    /**
     * Without a Wi-Fi pause, the new state depends on whether the local database still holds a
     * book with this id: present gives STATE_STOP, absent gives STATE_NONE. A Wi-Fi pause always
     * gives STATE_WIFI_PAUSE.
     */
    @Override
    public void onCancelled(DownloadInfo downloadInfo, Callback.CancelledException cex, boolean isWifiPause) {
        int pos =getDisplayBookPosition(downloadInfo.getDownloadId());
        if (pos != -1 && pos < displayData.size()) {
            if (!isWifiPause) {
                List<BookBean> localList = DBAdapter.getInstance(BaseApplication.getAppContext()).getBookBeansData();
                boolean isDelete = true;
                for (BookBean bean : localList) {
                    // Compares the ids exactly, without the lowercasing used by the position
                    // lookups.
                    if (bean.bookId.equals(downloadInfo.getDownloadId())) {
                        isDelete = false;
                    }
                }
                if (isDelete) {
                    displayData.get(pos).downstatus = DownloadManager.STATE_NONE;
                } else {
                    displayData.get(pos).downstatus = DownloadManager.STATE_STOP;
                }
            } else {
                displayData.get(pos).downstatus = DownloadManager.STATE_WIFI_PAUSE;
            }
            updatePosDownloadView(pos,displayData.get(pos));
            if(!TextUtils.isEmpty(searchKeyWord))
            {
                int position=getBookPosition(downloadInfo.getDownloadId());
                if(position!=-1&&position<mData.size())
                {
                    if(isWifiPause) {
                        mData.get(position).downstatus= DownloadManager.STATE_WIFI_PAUSE;
                    }else {
                        // mData takes whichever state was chosen above for the displayed entry.
                        mData.get(position).downstatus = displayData.get(pos).downstatus;
                    }
                }
            }
        }
    }

    /**
     * Redraws one row without rebinding the adapter. RecyclerView children are only the attached
     * rows, so the adapter position becomes a child index by subtracting the first visible
     * position. Example: pos 12 with first visible row 9 gives child 3. Rows above the screen give
     * a negative index and are skipped; for rows below it, getChildAt returns null.
     */
    private void updatePosDownloadView(int pos,BookBean itemBean) {
        int firstItemPosition = 0;
        if(currentLayout==BasicConfig.SHOW_LAYOUT_GRID)
        {
            firstItemPosition=gridLayoutManager.findFirstVisibleItemPosition();
        }else if(currentLayout==BasicConfig.SHOW_LAYOUT_LIST) {
            firstItemPosition= linearLayoutManager.findFirstVisibleItemPosition();
        }
        if(pos-firstItemPosition>=0) {
            View view = recyclerView.getChildAt(pos - firstItemPosition);
            if(view!=null&&recyclerView.getChildViewHolder(view)!=null) {
                BookShelfAdapter.MyViewHolder viewHolder= (BookShelfAdapter.MyViewHolder) recyclerView.getChildViewHolder(view);
                adapter.updateDownloadingView(viewHolder,itemBean);
            }
        }
    }
    /**
     * Receives book status events on the main thread with priority 100. Statuses 7 and 0 are
     * written to the displayed book, and also to its mData entry when a filter is active. Status 0
     * also rebinds the whole list, while other statuses only redraw the row.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, priority = 100)
    public void onEventMainThread(BookEvent event) {
        int pos = getDisplayBookPosition(event.getBookId());
        if (pos != -1 && pos < mData.size()) {
            if (event.getStatus() == 7) {
                displayData.get(pos).downstatus = 7;
            } else if (event.getStatus() == 0) {
                displayData.get(pos).downstatus = 0;
                adapter.notifyDataSetChanged();
            }
            updatePosDownloadView(pos,displayData.get(pos));
            if(!TextUtils.isEmpty(searchKeyWord))
            {
                int position=getBookPosition(event.getBookId());
                if(position!=-1&&position<mData.size())
                {
                    if (event.getStatus() == 7) {
                        mData.get(position).downstatus = 7;
                    } else if (event.getStatus() == 0) {
                        mData.get(position).downstatus = 0;
                    }
                }
            }
        }
    }

    @Override
    public void onClick(View view) {
        int id=view.getId();
        switch (id)
        {
            // Clearing resets the filter and shows all of mData again.
            case R.id.im_clear:
                inputSearch.setText("");
                searchKeyWord="";
                setDisplayData(searchKeyWord);
                break;
            case R.id.im_list:
                // Switching is skipped when that layout is already active. Otherwise the layout
                // manager is swapped and the adapter gets the same value.
                if (currentLayout != BasicConfig.SHOW_LAYOUT_LIST) {
                    currentLayout = BasicConfig.SHOW_LAYOUT_LIST;
                    imGrid.setSelected(false);
                    imList.setSelected(true);
                    recyclerView.setLayoutManager(linearLayoutManager);
                    adapter.changeLayoutShow(currentLayout);
                }
                break;
            case R.id.im_grid:
                if (currentLayout != BasicConfig.SHOW_LAYOUT_GRID) {
                    currentLayout = BasicConfig.SHOW_LAYOUT_GRID;
                    imGrid.setSelected(true);
                    imList.setSelected(false);
                    recyclerView.setLayoutManager(gridLayoutManager);
                    adapter.changeLayoutShow(currentLayout);
                }
                break;
        }
    }
    /**
     * Toggles edit mode for every row by rebinding the whole adapter. Making the view VISIBLE
     * again always switches edit mode off.
     */
    public void setEdit(boolean isEditStates) {
        adapter.setEditFlag(isEditStates);
        adapter.notifyDataSetChanged();
    }
}
