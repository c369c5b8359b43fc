/*
 * Inflates the statement layout, fills its title from a string resource and its version line from
 * Utils.getVersionInfo, and passes back-arrow clicks to the host activity.
 */
package com.elnelio.persionalcenter;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.elnelio.R;
import com.elnelio.unity.Utils;

/**
 * 声明
 * Shows the statement page with the app version. It goes back through the host activity.
 */
public class StatementFragment extends Fragment {
	private View layoutView;
	private BackToHomePageInteface backToHomePageInteface;
	private TextView title;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// A host that does not implement the interface is not stored, and back clicks then do
		// nothing.
		if (activity instanceof BackToHomePageInteface) {
			this.backToHomePageInteface = (BackToHomePageInteface) activity;
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The layout is inflated with no parent, so layout attributes on its root view are not
		// applied.
		layoutView = inflater.inflate(R.layout.fragment_statement, null);
		initView();
		return layoutView;
	}

	private void initView() {
		title=(TextView) layoutView.findViewById(R.id.tv_title);
		title.setText(getActivity().getString(R.string.persioncenter_description));
		TextView tvVersion = (TextView) layoutView.findViewById(R.id.tv_version);
		tvVersion.setText(Utils.getVersionInfo(getActivity()));
		ImageView back = (ImageView) layoutView.findViewById(R.id.back);
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (backToHomePageInteface != null) {
					backToHomePageInteface.backToHomePage();
				}
			}
		});

	}
}
