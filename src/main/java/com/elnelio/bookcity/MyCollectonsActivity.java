/*
 * Shows the signed-in user's saved books and lets the user remove one. The list request is sent
 * from initData and again on every onResume. A row's cancel callback stores the chosen book in
 * beRemoveBean and opens a confirm dialog, whose positive button sends the remove request. Both
 * requests send their parameters as a JSON object, AES-encrypted and URL-encoded into the query,
 * and both replies arrive in onResult, told apart by task id. A successful removal reloads the
 * whole list.
 */
package com.elnelio.bookcity;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.taldabex.adapter.MyCollectionAdapter;
import com.elnelio.AlertDialog;
import com.elnelio.BaseActivity;
import com.elnelio.BaseApplication;
import com.elnelio.BookShelfFragment;
import com.elnelio.R;
import com.elnelio.ShopBookBean;
import com.elnelio.unity.AESCrypt;
import com.elnelio.unity.Utils;
import com.wlx.common.http.HttpUtil;
import com.wlx.common.http.TaskEntity;
import com.wlx.common.util.Logg;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyCollectonsActivity extends BaseActivity implements TaskEntity.OnResultListener{
	private RelativeLayout goBack;
	private TextView tvTitle,emptyList;
	private ListView myCollectionList;
	private MyCollectionAdapter myCollectionAdapter;

	/**
	 * Task ids that onResult uses to tell list replies from removal replies.
	 */
	private static final int GET_COLLECTIONS_LIST = 0x01;
	private static final int REMOVE_GOODS_FAVOR=0x02;
	/**
	 * Page index and size are sent with every list request; nothing here changes them, so only
	 * this first page of ten is fetched.
	 */
	private String PageIndex = "0";
	private String PageSize = "10";

	/**
	 * Rows shown by the adapter. Each list reply replaces them entirely, and the cancel callback's
	 * position indexes into this list.
	 */
	private List<ShopBookBean> mdata = new ArrayList<ShopBookBean>();
	private ShopBookBean beRemoveBean;
	private AlertDialog messagedialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_collection);

	}
	@Override
	protected void findView() {
		tvTitle = (TextView)findViewById(R.id.title_text);
		goBack = (RelativeLayout)findViewById(R.id.rl_goback);
		tvTitle.setText(R.string.my_collection);	
		emptyList = (TextView)findViewById(R.id.empty_page);
		myCollectionList = (ListView)findViewById(R.id.list_my_collection);
		myCollectionAdapter = new MyCollectionAdapter(this);
		myCollectionAdapter.setCancelListener(new onCancelListener() {

			@Override
			public void onclick(int position) {
				// The chosen book is kept here because the dialog's confirm button calls
				// removeGoodsFavor without arguments.
				beRemoveBean = mdata.get(position);
				showMessageDialog(getResources().getString(R.string.my_collection_remove_tip),
						getResources().getString(R.string.certain),
						getResources().getString(R.string.cancel));

			}
		});
		myCollectionList.setAdapter(myCollectionAdapter);
	}

	@Override
	protected void setListener() {
		goBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	@Override
	protected void onResume() {
		super.onResume();
		// Reloads on every resume, so the list is fetched again whenever the screen returns to the
		// foreground.
		getCollectionList();	
	}
	@Override
	protected void initData() {
		getCollectionList();
		// The dialog must exist before any cancel click reaches showMessageDialog.
		messagedialog = new AlertDialog(this);

	}
	
	private void getCollectionList(){
		showProgressDialog(getResources().getString(R.string.loading));
		String url = "http://bookstore.example/books/textbooks_mobile.zaction?command=userFavorList";
		JSONObject collectionObj = new JSONObject();
		try {
			collectionObj.put("PageIndex", PageIndex);
			collectionObj.put("PageSize", PageSize);
			collectionObj.put("UserName", BookShelfFragment.userBean.name);
			collectionObj.put("deviceinfo", Utils.getDeviceInfo());
			Logg.d("MY_BRANCH_NOTE", "params: json: "+collectionObj.toString());
			// Parameters travel as encrypted, URL-encoded JSON in the json query field. If
			// building or encrypting fails, the exception is printed and the request goes out
			// without that field.
			url+="&json="+URLEncoder.encode(AESCrypt.getInstance("REPLACE_WITH_KEY").encrypt(collectionObj.toString()));
		} catch (Exception e) {
			e.printStackTrace();
		}

		HttpUtil.AddTaskToQueueHead(url.toString(), GET_COLLECTIONS_LIST, null, this);

	}
	public void showMessageDialog(String content,String ture,String cancel){
		// The dialog is rebuilt on each call, with an empty title.
		messagedialog.builder();
		messagedialog.setTitle("");
		messagedialog.setMsg(content);
		messagedialog.setNegativeButton(cancel, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				messagedialog.hide();			
			}
		});
		// Confirming hides the dialog and removes beRemoveBean; cancelling only hides it.
		messagedialog.setPositiveButton(ture, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				messagedialog.hide();	
				removeGoodsFavor();
			}
		});
		messagedialog.show();
	}
	private void removeGoodsFavor(){
		String url = "http://bookstore.example/books/textbooks_mobile.zaction?command=cancleGoodsFavor";
		JSONObject collectionRemove = new JSONObject();
		try {
			collectionRemove.put("UserID", BookShelfFragment.userBean.id);
			collectionRemove.put("UserName", BookShelfFragment.userBean.name);
			// The book is identified by both its EISBN and its id, taken from the bean chosen in
			// the cancel callback.
			collectionRemove.put("EISBN", beRemoveBean.getEisbn());
			collectionRemove.put("GoodID", beRemoveBean.getBookId());
			collectionRemove.put("deviceinfo", Utils.getDeviceInfo());
			
			url+="&json="+URLEncoder.encode(AESCrypt.getInstance("REPLACE_WITH_KEY").encrypt(collectionRemove.toString()));
		} catch (Exception e) {
			e.printStackTrace();
		}

		HttpUtil.AddTaskToQueueHead(url.toString(), REMOVE_GOODS_FAVOR, null, this);

	}

	public interface onCancelListener{
		public void onclick(int position);
	}

	@Override
	public void onResult(Object result) {
		if(result!=null){
			// The progress dialog is dismissed for any non-null reply, including removal replies.
			dismissProgressDialog();
			TaskEntity entity = (TaskEntity) result;
			
			if (entity.taskId == GET_COLLECTIONS_LIST && entity.outObject != null) {
				ArrayList<ShopBookBean> collectionData = new ArrayList<ShopBookBean>();
				try {
					JSONObject jsObject = new JSONObject((String) entity.outObject);
					// A result other than 1 shows the server's message and returns, leaving the
					// previous rows on screen.
					if(jsObject.getInt("result")!=1){
						Toast.makeText(BaseApplication.getInstance(),jsObject.getString("message"), Toast.LENGTH_SHORT).show();
						return;
					}else{
						JSONArray datas = null;
						if(jsObject.has("favorInfo")){
							// favorInfo is read as a string and then parsed into an array.
							String bookStrs=jsObject.getString("favorInfo");
							datas=new JSONArray(bookStrs);
						}
						if(datas!=null && datas.length()>0) {
							for(int i=0;i<datas.length();i++) {
								ShopBookBean bean = new ShopBookBean();
								JSONObject jsBook = datas.getJSONObject(i);
								// Missing fields are left unset, and the cover path is prefixed
								// with the server root.
								if(jsBook.has("eisbn"))bean.setEisbn(jsBook.getString("eisbn"));
								if(jsBook.has("title"))bean.setTitle(jsBook.getString("title"));
								if(jsBook.has("id"))bean.setBookId(jsBook.getString("id"));
							    if(jsBook.has("coverpage"))bean.setLogofile("http://bookstore.example/" + jsBook.getString("coverpage"));
								if(jsBook.has("favordate"))bean.setCollectionAddTime(jsBook.getString("favordate"));
								collectionData.add(bean);
							}
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();			
				}
				// On a parse error, any books parsed before it still replace the list.
				mdata.clear();
				mdata.addAll(collectionData);
				// An empty result shows the empty-page text instead of the list; the adapter is
				// updated only when there are rows.
				if(mdata.size()==0){
					emptyList.setVisibility(View.VISIBLE);
					myCollectionList.setVisibility(View.GONE);
				}else {
					emptyList.setVisibility(View.GONE);
					myCollectionList.setVisibility(View.VISIBLE);
					myCollectionAdapter.setData(mdata);
					myCollectionAdapter.notifyDataSetChanged();
				}
			}else if(entity.taskId == REMOVE_GOODS_FAVOR && entity.outObject != null){
				JSONObject removeObject = new JSONObject();
				try {
					removeObject = new JSONObject((String) entity.outObject);
					// Both outcomes show the server's message; only success triggers a reload,
					// which also renumbers the positions in mdata.
					if(removeObject.getInt("result")!=1){
						Toast.makeText(BaseApplication.getInstance(),removeObject.getString("message"), Toast.LENGTH_SHORT).show();
					}else{
						Toast.makeText(BaseApplication.getInstance(),removeObject.getString("message"), Toast.LENGTH_SHORT).show();
						getCollectionList();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}
	@Override
	public void onError(Object result) {
		// A failure only closes the progress dialog; the list and its visibility stay as they
		// were.
		dismissProgressDialog();
	}


}
