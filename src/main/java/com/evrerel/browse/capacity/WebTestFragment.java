/*
 * Builds a full-screen browse-test screen in code and hands its widgets to WebBrowseView. onAttach
 * stores the application context and the host activity. onCreateView uses that context to stack a
 * status TextView, a horizontal ProgressBar and a WebView vertically. onViewCreated passes those
 * three views to WebBrowseView.initView, and closed() only raises the shared stop flag in
 * BrowseTestSettings.
 */
package com.evrerel.browse.capacity;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.evrerel.browse.popui.WebBrowseView;
import com.evrerel.browse.util.BrowseTestSettings;

public class WebTestFragment extends Fragment {

    private TextView textView;
    ProgressBar progressBar;
    WebView webView;
    private Context mContext;
    private Activity activity;
    
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// onCreateView reads this, so it must be set here first; as a result the views are created
		// on the application context, not on the activity.
		mContext = getActivity().getApplicationContext();
		this.activity=activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
	
		LinearLayout ll = new LinearLayout(mContext);
		ll.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		ll.setOrientation(LinearLayout.VERTICAL);		
	    textView = new TextView(mContext);
		textView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		textView.setPadding(10, 10, 10, 10);
		
		progressBar = new ProgressBar(mContext, null, android.R.attr.progressBarStyleHorizontal);
		progressBar.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		
		webView = new WebView(mContext);
		// This view is added last with MATCH_PARENT height, so it fills the space left below the
		// text and the progress bar.
		webView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	
		ll.addView(textView);
		ll.addView(progressBar);
		ll.addView(webView);
	
		return ll;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		webView.setFocusable(false);
		webView.setFocusableInTouchMode(false);
		WebBrowseView browseView = new WebBrowseView();
		browseView.initView(activity,getActivity(), webView, textView, progressBar, null, null, null, null);
	}
	
	public void closed(){
		// This sets the global flag only and does not touch the WebView.
		BrowseTestSettings.isMasulStopTask=true;
	}

}
