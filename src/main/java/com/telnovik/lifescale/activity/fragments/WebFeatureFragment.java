/*
 * Shows a feature page in a WebView. afterViews builds auth headers for the active account,
 * appends the app's agent string to the default user agent, enables JavaScript and loads
 * feature.url. Headers are sent only to URLs that GDCommon.isLifescaleUrl accepts, on the first
 * load and on every link the page follows. FeatureWebViewClient routes each link through
 * checkAppRequestUrl, which opens urlLoading=outsideApp URLs in another activity and turns
 * urlLoading=dataEntry into a DataEntryFragment; any other link is loaded again by the client
 * itself. A progress bar tracks loading, and the back key steps through the page history.
 */
package com.telnovik.lifescale.activity.fragments;

import android.content.Intent;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.telnovik.lifescale.R;
import com.telnovik.lifescale.application.LifescaleApp;
import com.telnovik.lifescale.data.LifescaleDataProvider;
import com.telnovik.lifescale.data.modal.Account;
import com.telnovik.lifescale.data.modal.Feature;
import com.telnovik.lifescale.util.AuthUtils;
import com.telnovik.lifescale.util.GDCommon;
import com.telnovik.lifescale.util.Log;
import com.telnovik.lifescale.util.StringUtils;

import java.util.Map;
import java.util.TreeMap;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.web_feature)
public class WebFeatureFragment extends LifescaleFragment
{
	@FragmentArg
	Feature feature;

	@Bean
	LifescaleDataProvider dataProvider;
	
	@ViewById(R.id.FeatureWebview)
	WebView webView;

	@ViewById(R.id.webProgressBar)
	ProgressBar progressBar;

	FeatureWebViewClient webViewClient;
	private static final String TAG = "WEB";

	/**
	 * Filled once in afterViews and reused for every later load of a Lifescale URL, so it must be
	 * populated before any page loads.
	 */
	Map<String, String> headers = new TreeMap<>();

	@Override
	protected String getPageTitle()
	{
		return feature == null ? "" : feature.title;
	}

	@AfterViews
	public void afterViews()
	{
		Account account = dataProvider.getActiveAccount();
		AuthUtils.generateAuthHeader(headers, account.username,
				account.authKey);

		String userAgent = String.format("%s %s",
				webView.getSettings().getUserAgentString(),
				LifescaleApp.getAppUserAgent());

		webView.getSettings().setUserAgentString(userAgent);

		webView.getSettings().setJavaScriptEnabled(true);

		webViewClient = new FeatureWebViewClient();
		webView.setWebViewClient(webViewClient);
		webView.setWebChromeClient(new WebChromeClient()
		{
			@Override
			public void onProgressChanged(WebView view, int progress)
			{
				// Visibility, progress and max are set on each callback, so the bar reappears for
				// each new page load and hides once it reports 100.
				progressBar.setVisibility(View.VISIBLE);
				progressBar.setProgress(progress);
				progressBar.setMax(100);

				if (progress == 100)
					progressBar.setVisibility(View.GONE);
			}
		});

		webView.setOnKeyListener(new View.OnKeyListener()
		{
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event)
			{
				// Only the key-down event of back is consumed, and only while there is history. On
				// the first page it returns false, so the back press goes on to the activity.
				if (event.getAction() == KeyEvent.ACTION_DOWN)
				{
					WebView webView = (WebView) v;

					switch (keyCode)
					{
						case KeyEvent.KEYCODE_BACK:
							if (webView.canGoBack())
							{
								webView.goBack();
								return true;
							}
							break;
					}
				}

				return false;
			}
		});

		Log.d(TAG, "opening url %s", feature.url);
		// WebView.loadUrl with a header map adds those headers to this request only, which is why
		// FeatureWebViewClient loads links again with them.
		if (GDCommon.isLifescaleUrl(feature.url))
		{
			webView.loadUrl(feature.url, headers);
		}
		else
		{
			webView.loadUrl(feature.url);
		}
	}

	private class FeatureWebViewClient extends WebViewClient
	{

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url)
		{
			if (!checkAppRequestUrl(view, url))
			{
				// tell new page to load with same headers as original
				if (GDCommon.isLifescaleUrl(url))
				{
					view.loadUrl(url, headers);
				}
				else
				{
					view.loadUrl(url);
				}
			}
			// Returning true always stops the WebView from loading the link on its own. Every URL
			// is either handled by the app or loaded again by the calls above.
			return true;
		}
	}

	public boolean checkAppRequestUrl(WebView view, String url)
	{
		boolean handled = true;
		// Both checks are plain substring tests anywhere in the URL, and outsideApp wins when both
		// markers are present.
		if (url.contains("urlLoading=outsideApp"))
		{
			view.getContext().startActivity(
					new Intent(Intent.ACTION_VIEW, Uri.parse(url)));

		}
		else if (url.contains("urlLoading=dataEntry"))
		{
			// The greedy pattern captures the letters, digits, underscores and hyphens after the
			// last measurement=. For example, ...urlLoading=dataEntry&measurement=body_fat&x=1
			// gives body_fat.
			String measurement = StringUtils.matchOne(url,
					".*measurement=([0-9A-Za-z_-]+).*");
			getLifescaleActivity().
				changeFragment(DataEntryFragment_.builder().defaultMeasurement(
						measurement).build(), true, false);
		}
		else
			handled = false;

		return handled;
	}

}
