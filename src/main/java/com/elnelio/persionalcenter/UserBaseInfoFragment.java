/*
 * Shows and edits the logged-in user's profile. Creating the view inflates a pad or phone layout,
 * binds the edit fields, requests the profile from the server and loads the avatar. The commit
 * button checks email, mobile and landline before posting the edited fields. Tapping the avatar
 * opens a picture popup whose result comes back through refreshHeaderPiction or
 * refreshHeaderCamer, which preview the image and upload it. All three requests share this
 * fragment as listener and one progress dialog, and onResult tells them apart by task id; with
 * BasicConfig.IS_FINAL_HOST set, request data is sent as AESCrypt-encrypted JSON, otherwise the
 * user id goes in the query string.
 */
package com.elnelio.persionalcenter;

import android.app.Activity;
import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.elnelio.BaseApplication;
import com.elnelio.BasicConfig;
import com.elnelio.BookShelfFragment;
import com.elnelio.R;
import com.elnelio.db.DBAdapter;
import com.elnelio.unity.AESCrypt;
import com.elnelio.unity.Utils;
import com.elnelio.widget.CircleImageView;
import com.wlx.common.http.HttpUtil;
import com.wlx.common.http.TaskEntity;
import com.wlx.common.imagecache.DiskLruCache;
import com.wlx.common.imagecache.ImageFetcher;
import com.wlx.common.imagecache.ImageWorker;
import com.wlx.common.util.ImageUtil;
import com.wlx.common.util.Logg;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class UserBaseInfoFragment extends Fragment implements TaskEntity.OnResultListener{
	/**
	 * Task ids that onResult compares against each response; they must differ from each other and
	 * from BasicConfig.TASK_ID1, or a response would land in the first branch whose id matches.
	 */
	public static final int GET_USER_INFO =3;
	public static final int UPDATE_USER_INFO =2;
	private View layoutView;
	private CircleImageView headerImage;
	private TextView title;
	private TextView tvCommit;
	private TakePicturePop popupWindows;
	/**
	 * Set only when the host activity implements the interface; while it is null, the back button
	 * and a successful save do nothing.
	 */
	private BackToHomePageInteface backToHomePageInteface;
	private EditText etUserName,etUserEmail,etRealName,etPhone,etFixedTelphone,etAddress;
	private ProgressDialog progressDialog;
	/**
	 * Scaled preview of the chosen avatar, set on headerImage again once the upload succeeds.
	 */
	private Bitmap changeHeaderImage;
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		if(activity instanceof BackToHomePageInteface){
			backToHomePageInteface = (BackToHomePageInteface) activity;
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		if (Utils.isPad()) {
			layoutView=inflater.inflate(R.layout.fragment_user_base_info_pad, null);
		} else {
			layoutView=inflater.inflate(R.layout.fragment_user_base_info_phone, null);
		}
		// initView must run first because it assigns headerImage, which loadHeadImage draws into.
		initView();
		loadHeadImage(BaseApplication.getInstance().getLoginUserData().logoFile);
		return layoutView;
	}

	private void initView(){
		headerImage = (CircleImageView)layoutView.findViewById(R.id.persion_head);
		title = (TextView)layoutView.findViewById(R.id.title_text);
		title.setText(getActivity().getString(R.string.user_base_info));
		RelativeLayout rlBack = (RelativeLayout)layoutView.findViewById(R.id.rl_goback);
		rlBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(backToHomePageInteface != null){
					backToHomePageInteface.backToHomePage();
				}
			}
		});
		
		etUserName = (EditText)layoutView.findViewById(R.id.et_user_name);
		etUserEmail = (EditText)layoutView.findViewById(R.id.et_user_email);
		etRealName = (EditText)layoutView.findViewById(R.id.et_real_name);
		etPhone = (EditText)layoutView.findViewById(R.id.et_phone);
		etFixedTelphone = (EditText)layoutView.findViewById(R.id.et_fixed_telphone);
		etAddress = (EditText)layoutView.findViewById(R.id.et_communication_address);
		
		// The profile request goes out while the view is still being built; its answer fills these
		// fields later in onResult, overwriting anything typed before it arrives.
		getUserInfo();
		tvCommit = (TextView)layoutView.findViewById(R.id.tv_commit);
		tvCommit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Email is required and must be valid; mobile and landline are optional but must
				// match their pattern when not empty. For example, an empty phone passes, while
				// "12345678901" is rejected because 2 is not an allowed second digit.
				if(TextUtils.isEmpty(etUserEmail.getText())){
					Toast.makeText(getActivity(), getActivity().getString(R.string.input_email), Toast.LENGTH_SHORT).show();
				}else if (!Utils.isValidEmail(etUserEmail.getText().toString())) {
					Toast.makeText(getActivity(), getActivity().getString(R.string.input_right_email), Toast.LENGTH_SHORT).show();
				} else if(!TextUtils.isEmpty(etPhone.getText()) && !isMobileNum(etPhone.getText().toString())){
					Toast.makeText(getActivity(), getActivity().getString(R.string.input_right_phone), Toast.LENGTH_SHORT).show();
				}else if(!TextUtils.isEmpty(etFixedTelphone.getText()) && !isTelPhone(etFixedTelphone.getText().toString())){
					Toast.makeText(getActivity(), getActivity().getString(R.string.input_right_tel), Toast.LENGTH_SHORT).show();
				}else{
					UpdateUserInfo();
				}
			}
		});
		headerImage.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// 弹出拍照/选图窗口
                if(popupWindows==null || !popupWindows.isShowing()){
                	popupWindows = new TakePicturePop(getActivity(), headerImage);
                }
			}
		});
	}
	
	public void getUserInfo(){
		showProgressDialog(getActivity().getResources().getString(R.string.loading));
		String url="http://books.example/books/textbooks_mobile.zaction?command=loadMemberInfo";
		if(BasicConfig.IS_FINAL_HOST){
			// Username and device info are encrypted and URL-encoded into the json parameter; if
			// that throws, the request is still sent without it.
			JSONObject userInfoObj = new JSONObject();
			try{
				userInfoObj.put("UserName", DBAdapter.getInstance(getActivity().getApplicationContext()).getUserInfoData().name);
				userInfoObj.put("deviceinfo", Utils.getDeviceInfo());
				url += "&json="+URLEncoder.encode(AESCrypt.getInstance("YOUR_AES_KEY_16B").encrypt(userInfoObj.toString()));
			}catch(Exception e){
				e.printStackTrace();
			}
		}else{
			url += "&userid="+DBAdapter.getInstance(getActivity().getApplicationContext()).getUserInfoData().id;
		}
		// The answer comes back in onResult tagged GET_USER_INFO.
		HttpUtil.AddTaskToQueueHead(url, GET_USER_INFO, null,this);
	}
	
	private void sendPictureToServer(Bitmap bm){
		showProgressDialog(getResources().getString(R.string.loading));
		String url= "http://books.example/books/textbooks_mobile.zaction?command=editMemberLogo";
		List<NameValuePair> param = new ArrayList<NameValuePair>();
		JSONObject changeImageObj = new JSONObject();
		NameValuePair para;
		// Outside final-host mode the parameter list stays empty, so the request carries neither
		// the image nor a user id.
		if(BasicConfig.IS_FINAL_HOST){
			try{
				changeImageObj.put("UserName", BookShelfFragment.userBean.name);
				changeImageObj.put("CodeOfLogo", TakePicturePop.bitmapToBase64(bm));
				changeImageObj.put("FileType", "png");
				changeImageObj.put("deviceinfo", Utils.getDeviceInfo());
				para = new BasicNameValuePair("json",AESCrypt.getInstance("YOUR_AES_KEY_16B").encrypt(changeImageObj.toString()));
				param.add(para);
			}catch(Exception e){
				e.printStackTrace();
			}
		}
		try{
			HttpUtil.AddTaskToQueueHead(url,param, BasicConfig.TASK_ID1, null,this);
		}catch(Exception e){
			// Dismissed here so the dialog does not stay up when the task could not be queued.
			dismissProgressDialog();
			e.printStackTrace();
		}
	}
	
	@Override
	public void onResult(Object result) {
		// The dialog is dismissed before the attached check, so it closes even if the user has
		// left the page.
		dismissProgressDialog();
		// Every branch below needs the activity for toasts, strings or the database.
		if(getActivity() == null){// 已离开页面
			return;
		}
		String json;
		JSONObject jo;
		if(result != null){
			TaskEntity entity = (TaskEntity)result;
			if(entity.taskId == GET_USER_INFO && entity.outObject != null){
				try {
					json = (String)entity.outObject;
					Logg.d("GET_USER_INFO", json);
					jo = new JSONObject(json);
					int intResult = jo.getInt("result");
					String message = null;
					if(jo.has("message")){
						message = jo.getString("message");
					}
					// A result of 0 marks a server error; the message stays null when the key is
					// absent.
					if(intResult == 0){//服务器报错
						Utils.showToastInMainThread(getActivity(),message);
					}else{
						// Missing keys clear their field so stale values do not survive, except
						// UserName, which keeps its previous text.
						if(jo.has("UserName")) etUserName.setText(jo.getString("UserName"));
						// The relative logo path is prefixed with the site base and stored in the
						// shared userBean only; the avatar on screen is not reloaded here.
						if(jo.has("LogoFile")) BookShelfFragment.userBean.logoFile = "http://books.example/"+jo.getString("LogoFile");
						if(jo.has("RealName")){
							etRealName.setText(jo.getString("RealName"));
						}else{
							etRealName.setText("");
						}
						if(jo.has("Mobile")){
							etPhone.setText(jo.getString("Mobile"));
						}else{
							etPhone.setText("");
						}
						if(jo.has("Tel")){
							etFixedTelphone.setText(jo.getString("Tel"));
						}else{
							etFixedTelphone.setText("");
						}
						if(jo.has("Email")){
							etUserEmail.setText(jo.getString("Email"));
						}else{
							etUserEmail.setText("");
						}
						if(jo.has("Address")){
							etAddress.setText(jo.getString("Address"));
						}else{
							etAddress.setText("");
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}else if(entity.taskId == UPDATE_USER_INFO && entity.outObject != null){
				try{
					json = (String)entity.outObject;
					jo=new JSONObject(json);
					int intResult = jo.getInt("result");
					String message = null;
					if(jo.has("message")){
						message = jo.getString("message");
					}
					if(intResult == 0){//服务器报错
						Utils.showToastInMainThread(getActivity(),message);
					}else{
						Utils.showToastInMainThread(getActivity(),getActivity().getString(R.string.change_userinfo_success));
						// A successful save leaves the page through the host activity.
						if(backToHomePageInteface != null){
							backToHomePageInteface.backToHomePage();
						}
					}
				}catch(Exception e){
					e.printStackTrace();
				}
			}else if(entity.taskId == BasicConfig.TASK_ID1 && entity.outObject != null){
				try{
					json = (String)entity.outObject;
					jo=new JSONObject(json);
					int intResult = jo.getInt("result");
					String message = null;
					if(jo.has("message")){
						message = jo.getString("message");
					}
					if(intResult == 0){//服务器报错
						Utils.showToastInMainThread(getActivity(),message);
					}else{
						// Flags the application singleton that the avatar has changed, then shows
						// the local preview at once.
						BaseApplication.getInstance().isToRefreshHead = true;
						Utils.showToastInMainThread(getActivity(),getString(R.string.change_head_success));
						headerImage.setImageBitmap(changeHeaderImage);
						// Only when the server returns LogoPath is the new URL saved to the
						// database and the avatar reloaded from it.
						if(jo.has("LogoPath")){
							Logg.d("LogoPath", "http://books.example/"+jo.getString("LogoPath"));
							BookShelfFragment.userBean.logoFile = "http://books.example/"+jo.getString("LogoPath");
							DBAdapter.getInstance(getActivity()).saveUserBeanData(BookShelfFragment.userBean);
							loadHeadImage(BookShelfFragment.userBean.logoFile);
						}
					}
				}catch(JSONException e){
					e.printStackTrace();
				}
			}
		}
	}
	
	public void UpdateUserInfo(){
		showProgressDialog(getActivity().getResources().getString(R.string.loading));
		String url="http://books.example/books/textbooks_mobile.zaction?command=editMemberInfo";
		List<NameValuePair> param = new ArrayList<NameValuePair>();
		JSONObject userInfoObj = new JSONObject();
		NameValuePair para;
		if(BasicConfig.IS_FINAL_HOST){
			try{
				userInfoObj.put("UserName", BookShelfFragment.userBean.name);
				userInfoObj.put("RealName", TextUtils.isEmpty(etRealName.getText()) ? "" : etRealName.getText().toString());
				userInfoObj.put("Mobile", TextUtils.isEmpty(etPhone.getText()) ? "" : etPhone.getText().toString());
				userInfoObj.put("Tel", TextUtils.isEmpty(etFixedTelphone.getText()) ? "" : etFixedTelphone.getText().toString());
				userInfoObj.put("Address", TextUtils.isEmpty(etAddress.getText()) ? "" : etAddress.getText().toString());
				// Email needs no empty fallback because the commit check already requires it.
				userInfoObj.put("Email", etUserEmail.getText().toString());
				userInfoObj.put("deviceinfo", Utils.getDeviceInfo());
				para = new BasicNameValuePair("json",AESCrypt.getInstance("YOUR_AES_KEY_16B").encrypt(userInfoObj.toString()));
				param.add(para);
			}catch(Exception e){
				e.printStackTrace();
			}
		}else{
			// In this mode the user id rides in the URL and the body parameters stay empty.
			url += "&userid="+DBAdapter.getInstance(getActivity().getApplicationContext()).getUserInfoData().id;
		}
		try{
			// Unlike the upload path, a failure to queue here leaves the dialog showing.
			HttpUtil.AddTaskToQueueHead(url,param, UPDATE_USER_INFO, null, this);
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	@Override
	public void onError(Object result) {
		dismissProgressDialog();
	}

	private void showProgressDialog(String message){
		// One dialog is created lazily and reused; each call replaces its message and shows it
		// only if hidden.
		if(progressDialog == null){
			progressDialog = new ProgressDialog(getActivity());
		}
		progressDialog.setMessage(message);
		if(!progressDialog.isShowing()){
			progressDialog.show();
		}
	}
	
	private void dismissProgressDialog(){
		if(progressDialog != null){
			progressDialog.dismiss();
		}
	}
	
	/**
	 * 手机号验证
	 *
	 * @param  mobiles
	 * @return 验证通过返回true
	 */
	private boolean isMobileNum(String mobiles) {
		// Accepts 11 digits: 1, a second digit from 3 to 9, then nine more, where the 15 prefix
		// may not be followed by 4. For example "13812345678" matches and "15412345678" does not.
		Pattern p = Pattern.compile("^((13[0-9])|(14[0-9])|(15[^4,\\D])|(16[0-9])|(17[0-9])|(18[0-9])|(19[0-9]))\\d{8}$");
		Matcher m = p.matcher(mobiles);
		return m.matches();
	}
	
	/*
	 * 固话的验证
	 */
	private boolean isTelPhone(String tel){
		// Accepts 0, an area code of 10, 2 followed by 0–5, 7, 8 or 9, or any three digits, then 7
		// or 8 digits. For example "01012345678" is 0, 10 and eight digits, so it matches.
		Pattern p = Pattern.compile("^0(10|2[0-5789]|\\d{3})\\d{7,8}$");
		Matcher m = p.matcher(tel);
		return m.matches();
	}
	
	private void loadHeadImage(String imagePath){
		// The image is scaled to the view's size only once the view has been laid out; before that
		// its width and height are 0 and the bitmap is used as loaded. Both refresh callbacks
		// return null.
		ImageFetcher.getInstance(getActivity()).loadImageNoMemCache(imagePath, headerImage,new ImageWorker.SimpleProcessCallback() {

			@Override
			public Bitmap resizerBitmap(Bitmap bitmap) {
				return headerImage.getWidth()>0 && headerImage.getHeight() > 0 ? ImageUtil
						.imageZoom(bitmap, headerImage.getWidth(),
								headerImage.getHeight()) : bitmap;
			}

			@Override
			public DiskLruCache.Snapshot refreshCacheBitmat(DiskLruCache.Snapshot bitmap) {
				return null;
			}

			@Override
			public Bitmap refreshBitmap(Bitmap bitmap) {
				return null;
			}
		});
	}
	
	public void refreshHeaderPiction(Bitmap bm){
		// The preview is scaled to the avatar's current size, while the unscaled bitmap is what
		// gets uploaded.
		changeHeaderImage
		= ImageUtil.imageZoom(bm, headerImage.getWidth(),
				headerImage.getHeight());
		headerImage.setImageBitmap(changeHeaderImage);
		sendPictureToServer(bm);
	}

	public void refreshHeaderCamer(){
		// Reads a 200×200 thumbnail from the camera output path; scaling and upload sit inside the
		// try, so a failed read or scale skips the upload.
		Bitmap bm = TakePicturePop.getImageThumbnail(TakePicturePop.getCameraPath(getActivity()),
				200, 200);
		try {
			changeHeaderImage
			= ImageUtil.imageZoom(bm, headerImage.getWidth(),
					headerImage.getHeight());
			headerImage.setImageBitmap(changeHeaderImage);
			sendPictureToServer(bm);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
