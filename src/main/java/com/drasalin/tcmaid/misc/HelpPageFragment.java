package com.drasalin.tcmaid.misc;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import androidx.fragment.app.Fragment;

import com.drasalin.tcmaid.MainFragment2;
import com.drasalin.tcmaid.R;

/**
 * A section's help page: the HTML text of the string resource named by MainFragment2.signPostKey
 * (for example "wristAnkleAcupunctureContent"), shown in the signpost WebView under the title the
 * caller pushed on the navigation stack. Leaving it lets the calling list trim that title again.
 */
public class HelpPageFragment extends Fragment {

    View rootView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.signpost, container, false);
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (MainFragment2.peekPath() != null)
            getActivity().setTitle(MainFragment2.peekPath());

        WebView webView = (WebView) rootView.findViewById(R.id.webview);
        webView.setBackgroundColor(Color.TRANSPARENT);
        webView.setBackgroundResource(R.drawable.background);

        String html = "";
        if (MainFragment2.signPostKey != null) {
            int resId = getResources().getIdentifier(MainFragment2.signPostKey, "string",
                    getActivity().getPackageName());
            if (resId != 0)
                html = getString(resId);
        }
        webView.loadDataWithBaseURL("file:///android_asset/", html, "text/html", "utf-8", null);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The list's onResume pops the pushed title when pendingRefresh is set.
        MainFragment2.pendingRefresh = true;
        SelectionStackHelper.popSelectionArguments(1073741824);
        try {
            AppUtils.releaseViews(rootView.findViewById(R.id.RootView));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
