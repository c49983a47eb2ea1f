/*
 * Reads a bundled raw resource as HTML text, percent-escapes a few characters, and shows it in a
 * landscape, title-less WebView with JavaScript off. onCreate calls loadHtml first and closes the
 * activity when it returns null, so nothing is shown for an unreadable or oversized resource.
 */
package it.ap.layer.webview;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.Window;
import android.webkit.WebView;

import it.app.resources.ResourceIds;

import java.io.IOException;
import java.io.InputStream;

public class HelpOpener extends Activity {

	/**
	 * Builds the byte array by reallocating and copying it on every non-empty read. The final
	 * end-of-stream read also counts toward the block limit.
	 */
	private String loadHtml() {
		InputStream is = null;
		String data = null;
		try {
			is = getResources().openRawResource(ResourceIds.resourceId);
			byte[] buf = new byte[4096];
			int count = 0;
			int blocks = 0;
			byte[] dataBuf = null;
			// Reads at most 51 blocks; a longer resource is rejected.
			while (count >= 0) {
				if (blocks++ > 50) {
					return null;
				}
				count = is.read(buf);
				byte[] grown;
				if (count > 0) {
					if (dataBuf == null) {
						grown = new byte[count];
						System.arraycopy(buf, 0, grown, 0, count);
					} else {
						grown = new byte[dataBuf.length + count];
						System.arraycopy(dataBuf, 0, grown, 0, dataBuf.length);
						System.arraycopy(buf, 0, grown, dataBuf.length, count);
					}
					dataBuf = grown;
				}
			}
			if (dataBuf == null) {
				data = "";
			} else {
				data = new String(dataBuf);
			}
			// Percent signs are escaped first, so the %xx sequences added by the next three
			// replacements are not escaped again.
			data = data.replace("%", "%25");
			data = data.replace("#", "%23");
			data = data.replace("/", "%2f");
			data = data.replace("?", "%3f");
			return data;
		} catch (IOException ignore) {
			return null;
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (IOException ignore) {
				}
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		String data = loadHtml();
		if (data == null) {
			finish();
			return;
		}

		// Window features must be requested before setContentView adds content, which is why these
		// calls come before the WebView setup.
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		WebView webView = new WebView(this);
		webView.getSettings().setJavaScriptEnabled(false);
		webView.loadData(data, "text/html", "charset=utf-8");
		setContentView(webView);
	}

}
