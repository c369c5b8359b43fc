/*
 * Shows the about screen: it inflates a pad or phone layout, fills in the title and the version
 * text from Utils.getVersionInfo, and wires the back row to the host activity. onAttach keeps the
 * host only if it implements BackToHomePageInteface, so the back click does nothing when the
 * activity lacks that interface.
 */
package com.elnelio.persionalcenter;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elnelio.R;
import com.elnelio.unity.Utils;

public class AboutUsFragment extends Fragment{
	//返回键接口
	private BackToHomePageInteface backToHomePageInteface;
	private View layoutView;
    private TextView title;
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		if (activity instanceof BackToHomePageInteface) {
			backToHomePageInteface = (BackToHomePageInteface) activity;
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The pad layout is used when Utils.isPad() is true. Both layouts need tv_title,
		// tv_version and rl_back, because initView looks them up without null checks.
		if (Utils.isPad()) {
			layoutView = inflater.inflate(R.layout.fragment_about_pad, null);
		}else {
			layoutView = inflater.inflate(R.layout.fragment_about_phone, null);
		}
		initView();
		return layoutView;
	}

	private void initView() {
		title = (TextView) layoutView.findViewById(R.id.tv_title);
		title.setText(getActivity().getString(R.string.about_us));
		
		TextView tvVersion = (TextView) layoutView.findViewById(R.id.tv_version);
		tvVersion.setText(Utils.getVersionInfo(getActivity()));
		
		RelativeLayout rlBack = (RelativeLayout) layoutView.findViewById(R.id.rl_back);
		rlBack.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (backToHomePageInteface != null) {
					backToHomePageInteface.backToHomePage();
				}
			}
		});
	}

}
