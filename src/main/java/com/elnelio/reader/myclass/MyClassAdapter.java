/*
 * Feeds a sticky-header list of class members (teachers and students) and lets the user follow or
 * unfollow a member over HTTP. setData stores the list and precomputes where jobType changes,
 * which the SectionIndexer methods, getHeaderId and getHeaderView all rely on, so the list should
 * arrive grouped by jobType. Tapping a follow or cancel button records the row in clickPosition,
 * shows a progress dialog and queues a request with this adapter as listener. onResult or onError
 * then dismisses the dialog; on success the row's isCared flag is flipped and the list redrawn.
 */
package com.elnelio.reader.myclass;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.elnelio.BasicConfig;
import com.elnelio.BookShelfFragment;
import com.elnelio.R;
import com.elnelio.listheaders.StickyListHeadersAdapter;
import com.elnelio.unity.AESCrypt;
import com.elnelio.unity.Utils;
import com.wlx.common.http.HttpUtil;
import com.wlx.common.http.TaskEntity;
import com.wlx.common.util.Logg;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class MyClassAdapter extends BaseAdapter implements StickyListHeadersAdapter, SectionIndexer, TaskEntity.OnResultListener{
	private Context mContext;
	private LayoutInflater mInflater;
	/**
	 * Starts empty so getCount works before setData; setData may store null, which getCount
	 * tolerates but getItem and getView do not.
	 */
	private List<MyClassBean> mData = new ArrayList<MyClassBean>();
	/**
	 * Start position of each run of equal jobType, e.g. jobTypes [1,1,2,2,2] give {0,2}; it stays
	 * null until setData runs, so the SectionIndexer methods require setData first.
	 */
	private int[] mSectionIndices;
	/**
	 * Parallel to mSectionIndices: the boxed jobType at each section start, e.g. {1,2} for the
	 * example above.
	 */
	private Object[] mSectionLetters;
	/**
	 * Row of the follow request in flight; onResult reads it when the reply arrives to know which
	 * row to update, and every tap overwrites it.
	 */
	private int clickPosition = -1;
	
	/**
	 * Passed as the HTTP task id and echoed back in TaskEntity.taskId, so onResult and onError can
	 * tell the two actions apart.
	 */
	private static final int CANCEL_PAY_ATTENTION_NOTE = 1;
	private static final int ADD_PAY_ATTENTION_NOTE = 2;
	private ProgressDialog progressDialog;

	public MyClassAdapter(Context context){
		this.mContext = context;
		mInflater = LayoutInflater.from(context);
	}
	
	/**
	 * Section arrays must be rebuilt whenever the list changes, indices before letters because
	 * getSectionLetters reads mSectionIndices; no redraw is triggered here.
	 */
	public void setData(List<MyClassBean> list){
		this.mData = list;
		mSectionIndices = getSectionIndices();  
		mSectionLetters = getSectionLetters();  
	}

	@Override
	public int getCount() {
		return mData != null ? mData.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return mData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		MyClassBean item = mData.get(position);
		
		ViewHolder holder = null;
		// Pad and phone layouts must both provide the same view ids, since the holder is filled
		// from them once and then reused.
		if (convertView == null) {
			holder = new ViewHolder();
			if(Utils.isPad()){
				convertView = mInflater.inflate(R.layout.adapter_class_item_pad, parent, false);
			}else{
				convertView = mInflater.inflate(R.layout.adapter_class_item_phone, parent, false);
			}
			holder.tvName = (TextView)convertView.findViewById(R.id.tv_name);
			holder.tvJob = (TextView)convertView.findViewById(R.id.tv_job);
			holder.tvShareStates = (TextView)convertView.findViewById(R.id.tv_share_states);
			holder.tvFollow = (TextView)convertView.findViewById(R.id.tv_follow);
			holder.tvCancelFollow = (TextView)convertView.findViewById(R.id.tv_cancel_follow);
			holder.llButton = (LinearLayout)convertView.findViewById(R.id.ll_button);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder)convertView.getTag();
		}
		
		holder.tvName.setText(item.name);
		holder.tvName.setVisibility(View.VISIBLE);
		// Every branch hides the job label with INVISIBLE, which keeps its space in the row; only
		// teacher rows also set its text.
		if(MyClassBean.JOB_TYPE_TEACHER == item.jobType){
			holder.tvJob.setText(mContext.getResources().getString(R.string.class_teacher));
			holder.tvJob.setVisibility(View.INVISIBLE);
		}else if(MyClassBean.JOB_TYPE_STUDENT == item.jobType){
			holder.tvJob.setVisibility(View.INVISIBLE);
		}else{
			holder.tvJob.setVisibility(View.INVISIBLE);
		}
		
		// An isShare other than Y or N leaves the share label and button row as the recycled view
		// last had them.
		if(MyClassBean.SHARE_TYPE_SHARED.equals(item.isShare)){
			holder.tvShareStates.setText(mContext.getResources().getString(R.string.class_shared));
			holder.tvShareStates.setBackgroundColor(mContext.getResources().getColor(R.color.v_green));
			holder.tvShareStates.setVisibility(View.VISIBLE);
			holder.llButton.setVisibility(View.VISIBLE);
		}else if(MyClassBean.SHARE_TYPE_NOT_SHARE.equals(item.isShare)){
			holder.tvShareStates.setText(mContext.getResources().getString(R.string.class_not_share));
			holder.tvShareStates.setBackgroundColor(mContext.getResources().getColor(R.color.text_cccccc));
			holder.tvShareStates.setVisibility(View.VISIBLE);
			holder.llButton.setVisibility(View.INVISIBLE);
		}
		
		// Exactly one of follow and cancel-follow is shown for Y or N; onResult flips isCared, so
		// the next redraw swaps them.
		if(MyClassBean.CARED.equals(item.isCared)){
			holder.tvFollow.setVisibility(View.GONE);
			holder.tvCancelFollow.setVisibility(View.VISIBLE);
		}else if(MyClassBean.NOT_CARE.equals(item.isCared)){
			holder.tvFollow.setVisibility(View.VISIBLE);
			holder.tvCancelFollow.setVisibility(View.GONE);
		}
		
		// Tags are reset on every bind, so a click on a recycled view reports the row it currently
		// shows.
		holder.tvFollow.setTag(position);
		holder.tvCancelFollow.setTag(position);
		// Fresh listeners are attached on each bind, replacing those left from the row this view
		// showed before.
		holder.tvFollow.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				clickPosition = (Integer)v.getTag();
				// The task id ADD_PAY_ATTENTION_NOTE is what later makes onResult mark the row as
				// cared.
				addOrCancelPayAttentionNote("http://mobile.example/books/textbooks_mobile.zaction?command=addPayAttentionNote", clickPosition, ADD_PAY_ATTENTION_NOTE);
			}
		});
		
		holder.tvCancelFollow.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				clickPosition = (Integer)v.getTag();
				addOrCancelPayAttentionNote("http://mobile.example/books/textbooks_mobile.zaction?command=cancelPayAttentionNote", clickPosition, CANCEL_PAY_ATTENTION_NOTE);
			}
		});
		
		// Placeholder rows without any data are hidden
		if(TextUtils.isEmpty(item.name) && TextUtils.isEmpty(item.isShare) && TextUtils.isEmpty(item.isCared)){
			holder.llButton.setVisibility(View.GONE);
			holder.tvJob.setVisibility(View.GONE);
			holder.tvName.setVisibility(View.GONE);
			holder.tvShareStates.setVisibility(View.GONE);
		}
		
		return convertView;
	}

	@Override
	public int getPositionForSection(int section) {  
		// With no sections, every section maps to position 0.
		if (mSectionIndices.length == 0) {  
            return 0;  
        }  
  
        // Out-of-range sections are clamped, e.g. with indices {0,2}, section 5 gives 2 and
        // section -1 gives 0.
        if (section >= mSectionIndices.length) {  
            section = mSectionIndices.length - 1;  
        } else if (section < 0) {  
            section = 0;  
        }  
  
        return mSectionIndices[section]; 
	}

	@Override
	public int getSectionForPosition(int position) { 
		// Finds the first section starting after position and returns the one before it; with
		// {0,2}, position 1 stops at i=1 and returns 0, position 4 passes both and returns 1.
		for (int i = 0; i < mSectionIndices.length; i++) {  
            if (position < mSectionIndices[i]) {  
                return i - 1;  
            }  
        }  
        return mSectionIndices.length - 1; 
	}

	@Override
	public Object[] getSections() {
		return mSectionLetters;
	}

	@Override
	public View getHeaderView(int position, View convertView, ViewGroup parent) {
		HeaderViewHolder headerViewHolder;  
        if (convertView == null) {  
        	headerViewHolder = new HeaderViewHolder();  
            if(Utils.isPad()){
            	convertView = mInflater.inflate(R.layout.adapter_class_head_item_pad, null);
            }else{
            	convertView = mInflater.inflate(R.layout.adapter_class_head_item_phone, null);
            }
        	headerViewHolder.tvJob = (TextView) convertView.findViewById(R.id.tv_job);
        	headerViewHolder.tvJobEnglish = (TextView) convertView.findViewById(R.id.tv_job_english);
        	headerViewHolder.imPhoto = (ImageView) convertView.findViewById(R.id.im_photo);
        	headerViewHolder.imDiver = (ImageView) convertView.findViewById(R.id.im_diver);
        	headerViewHolder.tvDepartment = (TextView) convertView.findViewById(R.id.tv_department);
        	convertView.setTag(headerViewHolder);  
        } else {  
        	headerViewHolder = (HeaderViewHolder) convertView.getTag();  
        }  
          
        // The header id is the jobType, so only teacher sections get the teacher header; any other
        // jobType gets the student header.
        if((int)getHeaderId(position) == MyClassBean.JOB_TYPE_TEACHER){
        	headerViewHolder.tvJob.setText(mContext.getResources().getString(R.string.class_teacher));
        	headerViewHolder.tvJobEnglish.setText(mContext.getResources().getString(R.string.class_teacher_english));
        	headerViewHolder.imPhoto.setImageResource(R.drawable.teacher_image); 
        	headerViewHolder.imDiver.setVisibility(View.GONE);
        	headerViewHolder.tvDepartment.setVisibility(View.GONE);
        }else{
        	headerViewHolder.tvJob.setText(mContext.getResources().getString(R.string.class_student));
        	headerViewHolder.tvJobEnglish.setText(mContext.getResources().getString(R.string.class_student_english));
        	headerViewHolder.imPhoto.setImageResource(R.drawable.student_image); 
        	headerViewHolder.imDiver.setVisibility(View.VISIBLE);
        	// The department comes from the row passed in; an empty name hides the label.
        	if(TextUtils.isEmpty(mData.get(position).departmentName)){
        		headerViewHolder.tvDepartment.setVisibility(View.GONE);
        	}else{
        		headerViewHolder.tvDepartment.setVisibility(View.VISIBLE);
        		headerViewHolder.tvDepartment.setText(mData.get(position).departmentName);
        	}
        }
        return convertView;  
	}

	@Override
	public long getHeaderId(int position) {
		return mData.get(position).jobType;
	}
	
	class HeaderViewHolder{  
		TextView tvJob;
		TextView tvJobEnglish;
		ImageView imPhoto; 
		ImageView imDiver;
		TextView tvDepartment;
    }  
	
	class ViewHolder{
		TextView tvName; 
		TextView tvJob;
		TextView tvShareStates;
		TextView tvFollow;
		TextView tvCancelFollow;
		LinearLayout llButton;
	}
	
	 /**
	  * Records index 0 and each index where jobType differs from the row before, e.g. [1,2,2,1]
	  * gives {0,1,3}; a jobType that reappears later starts a new section.
	  */
	 private int[] getSectionIndices() {  
	        ArrayList<Integer> sectionIndices = new ArrayList<Integer>();  
	        int[] sections = new int[0];
	        if(mData == null || mData.size() == 0 ){
	        	return sections;
	        }
	        int lastFirstJobType = mData.get(0).jobType;  
	        sectionIndices.add(0);  
	        for (int i = 1; i < mData.size(); i++) {  
	        	int nowJobType = mData.get(i).jobType;  
	            if (lastFirstJobType != nowJobType) {  
	            	lastFirstJobType = nowJobType;  
	                sectionIndices.add(i);  
	            }  
	        }
	        sections = new int[sectionIndices.size()];  
	        for (int i = 0; i < sectionIndices.size(); i++) {  
	        	Logg.d("sections", String.valueOf(sectionIndices.get(i)));
	            sections[i] = sectionIndices.get(i);  
	        }  
	        return sections;  
	    }  
	  
	    /**
	     * Must run after mSectionIndices has been set, since it sizes and fills the array from it.
	     */
	    private Object[] getSectionLetters() {  
	        Object[] letters = new Object[mSectionIndices.length];  
	        for (int i = 0; i < mSectionIndices.length; i++) {  
	            letters[i] = mData.get(mSectionIndices[i]).jobType;  
	            Logg.d("letters", "letters: " + letters[i]) ;
	        }  
	        return letters;  
	    }

		@Override
		public void onResult(Object result) {
			dismissProgressDialog();
			if(result != null){
				TaskEntity taskEntity = (TaskEntity) result;
				if(taskEntity.outObject != null){
					try{
						String json = (String)taskEntity.outObject;
						JSONObject jo = new JSONObject(json);
						Logg.d("ADD_PAY_ATTENTION_NOTE", "result json:" + json);
						// getInt throws when result is absent; the catch swallows it and the row
						// stays unchanged.
						int intResult = jo.getInt("result");
						String message = null;
						if(jo.has("message")){
							message = jo.optString("message");
						}
						if(intResult == 0){
							// message stays null when the response has no message key.
							Utils.showToastInMainThread((Activity)mContext, message);
						}else if(intResult == 1){
							if(taskEntity.taskId == ADD_PAY_ATTENTION_NOTE){
								// clickPosition here is the field set by the last tap, not the
								// parameter of addOrCancelPayAttentionNote.
								mData.get(clickPosition).isCared = MyClassBean.CARED;
								Utils.showToastInMainThread((Activity)mContext, mContext.getString(R.string.add_pay_attention_note_success));
							}else if(taskEntity.taskId == CANCEL_PAY_ATTENTION_NOTE){
								mData.get(clickPosition).isCared = MyClassBean.NOT_CARE;
								Utils.showToastInMainThread((Activity)mContext, mContext.getString(R.string.cancel_pay_attention_note_success));
							}
							// Redraws so getView swaps the follow and cancel-follow buttons for
							// the changed row.
							notifyDataSetChanged();
						}
					}catch(Exception e){
						e.printStackTrace();
					}
				}
			}
		}

		@Override
		public void onError(Object result) {
			dismissProgressDialog();
			if(result != null){
				TaskEntity taskEntity = (TaskEntity) result; 
				if(taskEntity.taskId == ADD_PAY_ATTENTION_NOTE){
					Utils.showToastInMainThread((Activity)mContext, mContext.getString(R.string.add_pay_attention_note_faild));
				}else if(taskEntity.taskId == CANCEL_PAY_ATTENTION_NOTE){
					Utils.showToastInMainThread((Activity)mContext, mContext.getString(R.string.cancel_pay_attention_note_faild));
				}
			}
		}
		
		public void showProgressDialog(String message){
			// One dialog is reused across requests; if it is already showing, only its message
			// changes.
			if(progressDialog == null){
				progressDialog = new ProgressDialog(mContext);
			}
			progressDialog.setMessage(message);
			if(!progressDialog.isShowing()){
				progressDialog.show();
			}
		}
		
		public void dismissProgressDialog(){
			if(progressDialog != null){
				progressDialog.dismiss();
			}
		}
		
		/**
		 * The clickPosition parameter shadows the field but holds the same value at both call
		 * sites; the dialog shown here is dismissed by onResult or onError.
		 */
		public void addOrCancelPayAttentionNote(String baseUrl, int clickPosition, int addOrCancleType){
			showProgressDialog(mContext.getResources().getString(R.string.loading));
			StringBuffer url = new StringBuffer();
			url.append(baseUrl);
			// Only when IS_FINAL_HOST is set are user name, member name and device info sent, as
			// an encrypted, URL-encoded json parameter; otherwise the bare base URL is requested.
			if(BasicConfig.IS_FINAL_HOST){
				// Request parameters are sent as AES-encrypted JSON
				JSONObject branchObj = new JSONObject();
				try {
					branchObj.put("UserName", BookShelfFragment.userBean.name);
					branchObj.put("AttentionName", mData.get(clickPosition).name);
					branchObj.put("deviceinfo", Utils.getDeviceInfo());
					Logg.d("MY_BRANCH_NOTE", "params: json: " + branchObj.toString());
					url.append("&json=").append(URLEncoder.encode(AESCrypt.getInstance("AES_KEY_PLACEHOLDER").encrypt(branchObj.toString())));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			// addOrCancleType becomes the task id checked in onResult and onError, and this
			// adapter receives both callbacks.
			HttpUtil.AddTaskToQueueHead(url.toString(), addOrCancleType, null, this);
		}
}
