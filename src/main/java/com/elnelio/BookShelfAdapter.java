/*
 * Binds the shelf's BookBean list into a RecyclerView, either as a grid of covers or as a list of
 * detail rows. currentShowLayout picks the layout and also serves as the view type. In grid mode
 * getItemCount pads the last row with filler cells, and onBindViewHolder gives each cell the
 * alternating background of its row. For each book, setAppStatus uses downstatus to pick which
 * overlay shows and what its button does: confirm and start a download, pause, resume, or nothing.
 * setData and setEditFlag only store state, and changeLayoutShow is the only member here that
 * refreshes the list.
 */
package com.elnelio;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elnelio.bookcity.BookManger;
import com.elnelio.db.DBAdapter;
import com.elnelio.download.DownloadManager;
import com.elnelio.unity.Utils;
import com.elnelio.widget.ExpandableTextView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.wlx.common.util.Logg;

import java.util.List;

/**
 * 书架列表adapter
 */
public class BookShelfAdapter extends RecyclerView.Adapter<BookShelfAdapter.MyViewHolder> {
    private Context mContext; //上下文
    /**
     * The grid or the list layout. This value is also returned as the view type.
     */
    private int currentShowLayout = BasicConfig.SHOW_LAYOUT_GRID;

    /**
     * The list is kept by reference, not copied, and setData does not notify. Callers must refresh
     * the adapter after changing it.
     */
    private List<BookBean> mData; // 图书信息列表
    /**
     * When true, bound books show their delete button. Setting it does not rebind, so visible rows
     * change only on their next bind.
     */
    private boolean isEditStates = false;
    /**
     * Called only for taps on a real book's cover. Filler cells get no listener.
     */
    private OnItemClickListener<BookBean> mOnItemClickListener;


    public BookShelfAdapter(Context context) {
        this.mContext = context;
    }

    public void setEditFlag(boolean isEditStates) {
        this.isEditStates = isEditStates;
    }

    public void setOnItemClickListener(OnItemClickListener<BookBean> listener) {
        this.mOnItemClickListener = listener;
    }

    /**
     * set data
     */
    public void setData(List<BookBean> data) {
        mData = data;
    }

    @Override
    public int getItemViewType(int position) {
        // Positions past the data are filler cells (SHOW_LAYOUT_GRID_EMPTY). These exist only in grid mode,
        // where getItemCount pads the last row.
        if (position + 1 > mData.size()) return BasicConfig.SHOW_LAYOUT_GRID_EMPTY;

        return currentShowLayout;
    }

    @Override
    public int getItemCount() {
        int count = 0;
        if (mData != null && mData.size() != 0) {
            // Grid mode rounds the count up to whole rows: 7 books with a grid size of 3 give don
            // = 1 and a count of 7 + 2 = 9. A null or empty list gives 0 in either mode.
            if (currentShowLayout == BasicConfig.SHOW_LAYOUT_GRID) {
                int don = mData.size() % BaseApplication.getInstance().getShelfGridSize();
                if (don == 0) {
                    count = mData.size();
                } else {
                    count = mData.size() + (BaseApplication.getInstance().getShelfGridSize() - don);
                }
            } else {
                count = mData.size();
            }
        }
        return count;
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {
        // Filler cell: only the row background is set.
        if (position + 1 > mData.size()) {
            // Row number counts from 1: ceil((position + 1) / grid size). Even rows get
            // book_shelf_bg and odd rows white. With a grid size of 3, position 4 gives n = 5, don
            // = 2, row (5 + 3 - 2) / 3 = 2, shelf colour. Position 2 gives don = 0, row 3 / 3 = 1,
            // white. This is the same rule used for book cells below.
            int don = (position + 1) % BaseApplication.getInstance().getShelfGridSize();
            if (don != 0 && ((position + 1 + BaseApplication.getInstance().getShelfGridSize() - don) / BaseApplication.getInstance().getShelfGridSize()) % 2 == 0) {
                holder.rlMain.setBackgroundColor(mContext.getResources().getColor(R.color.book_shelf_bg));
            } else if (don == 0 && (position + 1) / BaseApplication.getInstance().getShelfGridSize() % 2 == 0) {
                holder.rlMain.setBackgroundColor(mContext.getResources().getColor(R.color.book_shelf_bg));
            } else {
                holder.rlMain.setBackgroundColor(mContext.getResources().getColor(R.color.white));
            }
        } else {
            final BookBean bookBean = mData.get(position);
            // The cover URL is stored as a tag. Rebinding the same book skips reloading and does
            // not flash the placeholder. With an empty cover the placeholder is shown.
            String tag = (String) holder.bookImg.getTag(R.id.coverpage_uri);
            if (!TextUtils.isEmpty(bookBean.cover) && !bookBean.cover.equals(tag)) {
                holder.bookImg.setImageResource(R.drawable.home_bg_default);
                holder.bookImg.setTag(R.id.coverpage_uri, bookBean.cover);
                ImageLoader
                        .getInstance()
                        .displayImage(
                                bookBean.cover, holder.bookImg,
                                BaseApplication.getInstance().options);
            } else if (TextUtils.isEmpty(bookBean.cover)) {
                holder.bookImg.setImageResource(R.drawable.home_bg_default);
                holder.bookImg.setTag(R.id.coverpage_uri, null);
            }
            // Shown only when fileType is 1.
            holder.imYangzhang.setVisibility(bookBean.fileType == 1 ? View.VISIBLE : View.GONE);
            // setAppStatus resets this for every status it handles. This value stays only for
            // statuses that reach its default branch.
            if (isEditStates && bookBean.downstatus != DownloadManager.STATE_NONE) {
                holder.delete_img.setVisibility(View.VISIBLE);
            } else {
                holder.delete_img.setVisibility(View.GONE);
            }

            // Replaced on every bind so the listener uses the book now at this position, not one
            // from an earlier use of the recycled holder.
            holder.delete_img.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    BookManger.getInstance().deleteBook(mContext, bookBean);
                }
            });
            try {
                // JSONObject.getString throws when bookId is not a key. The catch then hides
                // imOverDue, which the previous binding may have shown.
                if (BookShelfFragment.bookJson != null && Utils.isEffective(BookShelfFragment.bookJson.getString(bookBean.bookId))) {
                    holder.imOverDue.setVisibility(View.VISIBLE);
                } else {
                    holder.imOverDue.setVisibility(View.GONE);
                }
            } catch (Exception e) {
                holder.imOverDue.setVisibility(View.GONE);
                e.printStackTrace();
            }
            // Each branch touches only the views of its own layout. The holder looks up every id
            // in whichever layout was inflated, and ids that layout lacks give null fields.
            if (currentShowLayout == BasicConfig.SHOW_LAYOUT_LIST) {
                holder.tvTitle.setText(bookBean.bookName);
                // The author label is built from string resources plus a colon, e.g.
                // "Author:Name".
                holder.tvAuthor.setText(mContext.getString(R.string.author) + ":" + bookBean.author);
                if (!TextUtils.isEmpty(bookBean.bookSize)) {
                    holder.tvSize.setVisibility(View.VISIBLE);
                    holder.tvSize.setText(mContext.getString(R.string.size) + ":" + bookBean.bookSize);
                } else {
                    holder.tvSize.setVisibility(View.GONE);
                }
                holder.tvDesc.setText(mContext.getString(R.string.desc) + ":" + bookBean.Description);
            } else if (currentShowLayout == BasicConfig.SHOW_LAYOUT_GRID) {
                holder.tvBookName.setText(bookBean.bookName);
                if (!TextUtils.isEmpty(bookBean.author)) {
                    holder.tvAutor.setText(bookBean.author);
                } else {
                    holder.tvAutor.setText("");
                }
                int don = (position + 1) % BaseApplication.getInstance().getShelfGridSize();
                if (don != 0 && ((position + 1 + BaseApplication.getInstance().getShelfGridSize() - don) / BaseApplication.getInstance().getShelfGridSize()) % 2 == 0) {
                    holder.rlMain.setBackgroundColor(mContext.getResources().getColor(R.color.book_shelf_bg));
                } else if (don == 0 && (position + 1) / BaseApplication.getInstance().getShelfGridSize() % 2 == 0) {
                    holder.rlMain.setBackgroundColor(mContext.getResources().getColor(R.color.book_shelf_bg));
                } else {
                    holder.rlMain.setBackgroundColor(mContext.getResources().getColor(R.color.white));
                }
            }
            // Runs last so the download-status overlay, clickability and delete button win over
            // the settings made above.
            setAppStatus(bookBean.downstatus, holder, bookBean);
        }

    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View convertView = null;
        MyViewHolder myViewHolder;
        // Filler cells use a separate layout and get no click handling.
        if (viewType == BasicConfig.SHOW_LAYOUT_GRID_EMPTY) {
            convertView = LayoutInflater
                    .from(parent.getContext()).inflate(
                            R.layout.grid_empty_view, parent, false);
            myViewHolder = new MyViewHolder(convertView);
        } else {
            if (viewType == BasicConfig.SHOW_LAYOUT_GRID) {
                convertView = LayoutInflater
                        .from(parent.getContext()).inflate(
                                R.layout.main_base_item_view, parent, false);
            } else if (viewType == BasicConfig.SHOW_LAYOUT_LIST) {
                convertView = LayoutInflater
                        .from(parent.getContext()).inflate(
                                R.layout.book_shelf_list_item, parent, false);
            }
            myViewHolder = new MyViewHolder(convertView);
            final MyViewHolder clickHolder = myViewHolder;
            // Set once per holder, not per bind. getLayoutPosition reads the position at tap time,
            // so a recycled holder maps to its current book. The checks drop positions with no
            // layout position (-1) and filler positions at or past mData.size().
            clickHolder.bookImg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    int position = clickHolder.getLayoutPosition();
                    if (position != -1 && position < mData.size()) {
                        final BookBean item = mData.get(position);
                        if (mOnItemClickListener != null) {
                            mOnItemClickListener.onItemClick(position, item, view);
                        }
                    }
                }
            });
        }
        return myViewHolder;
    }


    /**
     * Caches every view lookup for the inflated layout. Grid, list and filler layouts share this
     * one class, so fields whose id the layout lacks are null.
     */
    class MyViewHolder extends RecyclerView.ViewHolder {
        RelativeLayout unzipLayout;
        RelativeLayout downLayout;
        ImageView imOverDue;
        ImageView switchBt;
        ImageView bookImg;
        ProgressBar progressBar;
        ImageView delete_img;
        RelativeLayout rlCloud;
        TextView tvProgress;
        TextView tvSpeed;
        TextView tvNowSpeed;
        ImageView imSpeed;
        ImageView imYangzhang;
        TextView tvBookName;
        TextView tvAutor;
        TextView tvTitle;
        TextView tvAuthor;
        ExpandableTextView tvDesc;
        TextView tvSize;
        RelativeLayout rlMain;

        public MyViewHolder(View convertView) {
            super(convertView);
            unzipLayout = (RelativeLayout) convertView
                    .findViewById(R.id.unzip_layout1);
            downLayout = (RelativeLayout) convertView
                    .findViewById(R.id.down_layout1);
            imOverDue = (ImageView) convertView
                    .findViewById(R.id.im_overDue);
            switchBt = (ImageView) convertView
                    .findViewById(R.id.swich_bt1);
            bookImg = (ImageView) convertView
                    .findViewById(R.id.book_img1);
            progressBar = (ProgressBar) convertView
                    .findViewById(R.id.progress_id1);
            delete_img = (ImageView) convertView
                    .findViewById(R.id.delete_img1);
            rlCloud = (RelativeLayout) convertView
                    .findViewById(R.id.rl_cloud);

            tvProgress = (TextView) convertView
                    .findViewById(R.id.tv_progress);
            tvSpeed = (TextView) convertView
                    .findViewById(R.id.tv_speed);
            tvNowSpeed = (TextView) convertView
                    .findViewById(R.id.tv_download_speed);
            imSpeed = (ImageView) convertView
                    .findViewById(R.id.im_speed);
            imYangzhang = (ImageView) convertView
                    .findViewById(R.id.im_yangzhang);
            tvBookName = (TextView) convertView
                    .findViewById(R.id.tv_book_name);
            tvAutor = (TextView) convertView
                    .findViewById(R.id.tv_autor);
            tvTitle = (TextView) convertView
                    .findViewById(R.id.tv_title);
            tvAuthor = (TextView) convertView
                    .findViewById(R.id.tv_author);
            tvDesc = (ExpandableTextView) convertView
                    .findViewById(R.id.tv_desc);
            tvSize = (TextView) convertView
                    .findViewById(R.id.tv_booksize);
            rlMain = (RelativeLayout) convertView
                    .findViewById(R.id.rl_main);
        }
    }

    /**
     * Shows exactly one overlay per status: the cloud for not downloaded, the progress area for
     * downloading, stopped or waiting, the unzip view while unpacking, or none for status 7. Cases
     * with a delete button show it only in edit mode, and the not-downloaded case always hides it.
     * Except for not downloaded, each case also sets whether the cover is clickable; only status 7
     * makes it clickable. Unknown statuses fall to default and keep whatever the previous binding
     * left.
     */
    private void setAppStatus(final int appStatus, final MyViewHolder holder,
                              final BookBean mBookBean) {
        Logg.d("sumirrowu", "itemBean name = " + mBookBean.bookName
                + " appStatus= " + appStatus);
        switch (appStatus) {
            case DownloadManager.STATE_NONE:
                holder.tvNowSpeed.setVisibility(View.GONE);
                holder.rlCloud.setVisibility(View.VISIBLE);
                holder.unzipLayout.setVisibility(View.GONE);
                holder.downLayout.setVisibility(View.GONE);
                holder.progressBar.setVisibility(View.GONE);
                // Tapping the cloud asks for confirmation first.
                holder.rlCloud
                        .setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                AlertDialog.Builder dialog = new AlertDialog.Builder(
                                        mContext);
                                dialog.setMessage(R.string.certain_to_download);
                                dialog.setPositiveButton(
                                        R.string.certain,
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(
                                                    DialogInterface dialog,
                                                    int which) {
                                                // Only when wifiCheck returns true does the dialog
                                                // close, the download start and the bean get saved
                                                // to the database. Otherwise nothing else happens
                                                // here.
                                                boolean isWifi = DownloadManager.getInstance().wifiCheck();
                                                if (isWifi) {
                                                    dialog.dismiss();
                                                    // getDownloadInfo builds and caches the request on
                                                    // first use, so later pause and resume calls get the
                                                    // same DownloadInfo object.
                                                    DownloadManager.getInstance().startDownload(mBookBean.getDownloadInfo());
                                                    DBAdapter.getInstance(BaseApplication.getAppContext()).saveBookBeanData(mBookBean);
                                                }
                                            }
                                        });
                                dialog.setNegativeButton(
                                        R.string.cancel,
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(
                                                    DialogInterface dialog,
                                                    int which) {
                                                dialog.dismiss();
                                            }
                                        });
                                dialog.create().show();
                            }
                        });

                holder.delete_img.setVisibility(View.GONE);
                break;
            case DownloadManager.STATE_DOWNLOADING:
                holder.bookImg.setClickable(false);
                holder.rlCloud.setVisibility(View.GONE);
                holder.unzipLayout.setVisibility(View.GONE);
                holder.downLayout.setVisibility(View.VISIBLE);
                holder.progressBar.setVisibility(View.VISIBLE);
                // With an unknown total the bar uses a maximum of 100. Sizes are cast to int for
                // the ProgressBar.
                holder.progressBar.setMax((int) (mBookBean.totalSize != 0 ? mBookBean.totalSize : 100));
                holder.progressBar.setProgress((int) mBookBean.completeSize);
                holder.switchBt
                        .setImageResource(R.drawable.book_downloading);
                // Whole megabytes, rounded down: 5500000 of 20000000 bytes shows as 5/19M.
                holder.tvProgress.setText((mBookBean.completeSize / 1024 / 1024) + "/"
                        + (mBookBean.totalSize / 1024 / 1024) + "M");
                holder.tvNowSpeed.setVisibility(View.VISIBLE);
                // speed is the string that BookBean.setDownLoadSpeed keeps up to date.
                holder.tvNowSpeed.setText(mBookBean.speed);
                holder.switchBt
                        .setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The button is disabled while stopDownload runs and enabled again
                                // straight after.
                                holder.switchBt.setClickable(false);
                                DownloadManager.getInstance().stopDownload(mBookBean.getDownloadInfo());
                                holder.switchBt.setClickable(true);
                            }
                        });
                if (isEditStates) {
                    holder.delete_img.setVisibility(View.VISIBLE);
                } else {
                    holder.delete_img.setVisibility(View.GONE);
                }

                break;
            case DownloadManager.STATE_STOP:
                holder.bookImg.setClickable(false);
                holder.rlCloud.setVisibility(View.GONE);
                holder.unzipLayout.setVisibility(View.GONE);
                holder.downLayout.setVisibility(View.VISIBLE);
                holder.progressBar.setVisibility(View.VISIBLE);
                holder.switchBt
                        .setImageResource(R.drawable.book_download_pause);
                // Enabled here because a recycled holder may have been left not clickable.
                holder.switchBt.setClickable(true);
                holder.switchBt
                        .setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Resuming also needs wifiCheck to return true. Unlike the first
                                // start, the bean is not saved again here.
                                boolean isWifi = DownloadManager.getInstance().wifiCheck();
                                if (isWifi) {
                                    DownloadManager.getInstance().startDownload(mBookBean.getDownloadInfo());
                                }
                            }
                        });

                holder.progressBar.setMax((int) (mBookBean.totalSize != 0 ? mBookBean.totalSize : 100));
                holder.progressBar.setProgress((int) (mBookBean.completeSize));
                holder.tvNowSpeed.setVisibility(View.GONE);
                if (isEditStates) {
                    holder.delete_img.setVisibility(View.VISIBLE);
                } else {
                    holder.delete_img.setVisibility(View.GONE);
                }

                break;
            // Status 7 hides all overlays, and the cover becomes clickable for the item listener
            // set in onCreateViewHolder.
            case 7:
                holder.tvNowSpeed.setVisibility(View.GONE);
                holder.bookImg.setClickable(true);
                holder.rlCloud.setVisibility(View.GONE);
                holder.unzipLayout.setVisibility(View.GONE);
                holder.downLayout.setVisibility(View.GONE);
                holder.progressBar.setVisibility(View.GONE);
                if (isEditStates) {
                    holder.delete_img.setVisibility(View.VISIBLE);
                } else {
                    holder.delete_img.setVisibility(View.GONE);
                }

                break;
            case DownloadManager.STATE_WAITING:
            case DownloadManager.STATE_WIFI_PAUSE:
                holder.tvNowSpeed.setVisibility(View.GONE);
                holder.bookImg.setClickable(false);
                holder.rlCloud.setVisibility(View.GONE);
                holder.unzipLayout.setVisibility(View.GONE);
                holder.downLayout.setVisibility(View.VISIBLE);
                holder.progressBar.setVisibility(View.VISIBLE);
                holder.progressBar.setMax((int) (mBookBean.totalSize != 0 ? mBookBean.totalSize : 100));
                holder.progressBar.setProgress((int) mBookBean.completeSize);
                holder.switchBt
                        .setImageResource(R.drawable.book_download_waiting);
                // An empty listener replaces the pause or resume action a recycled holder may
                // still carry, so tapping does nothing while waiting.
                holder.switchBt
                        .setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                            }
                        });
                if (isEditStates) {
                    holder.delete_img.setVisibility(View.VISIBLE);
                } else {
                    holder.delete_img.setVisibility(View.GONE);
                }

                break;
            // Unlike the other cases, this one leaves the download button's click listener
            // unchanged.
            case DownloadManager.STATE_UNZIP:
                holder.tvNowSpeed.setVisibility(View.GONE);
                holder.bookImg.setClickable(false);
                holder.unzipLayout.setVisibility(View.VISIBLE);
                holder.downLayout.setVisibility(View.GONE);
                holder.progressBar.setVisibility(View.GONE);
                holder.rlCloud.setVisibility(View.GONE);
                if (isEditStates) {
                    holder.delete_img.setVisibility(View.VISIBLE);
                } else {
                    holder.delete_img.setVisibility(View.GONE);
                }

                break;
            default:
                break;
        }
    }

    /**
     * 显示模式
     *
     * @param currentShowLayout 1 网格 2 列表
     */
    public void changeLayoutShow(int currentShowLayout) {
        // View types and the padded count both depend on this value, so the whole list is rebound.
        this.currentShowLayout = currentShowLayout;
        notifyDataSetChanged();
    }

    /**
     * Re-applies the status overlay to one holder without a full rebind, e.g. to refresh progress
     * and speed. The caller must pass the holder that is currently showing itemBean.
     */
    public void updateDownloadingView(MyViewHolder viewHolder, BookBean itemBean) {
        setAppStatus(itemBean.downstatus, viewHolder, itemBean);
    }
}
