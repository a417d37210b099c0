/*
 * Fragment that shows one web page. newInstance stores the position and URL as arguments, so they
 * survive when the fragment is re-created. onCreateView builds a WebView and loads the stored URL.
 */
package sa.ixridex;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

/**
 * One weather map page: shows the map at its URL.
 */
public class WeerkaartFragment extends Fragment {

	private static final String ARG_POSITION = "position";
	private static final String ARG_URL = "url";

	public static WeerkaartFragment newInstance(int position, String url) {
		WeerkaartFragment fragment = new WeerkaartFragment();
		Bundle args = new Bundle();
		args.putInt(ARG_POSITION, position);
		args.putString(ARG_URL, url);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// A fresh WebView is made on every onCreateView, so the page loads again whenever the view
		// is recreated.
		WebView webView = new WebView(getActivity());
		webView.loadUrl(getArguments().getString(ARG_URL));
		return webView;
	}
}
