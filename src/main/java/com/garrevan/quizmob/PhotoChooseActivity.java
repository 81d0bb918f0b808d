/*
 * Lets a member pick a photo from the gallery or take one with the camera, shows it as a preview,
 * and uploads its bytes when the loaded page calls upload on the photouploadif bridge.
 * onActivityResult fills photoData and the preview. upload posts a snapshot of photoData from a
 * background thread, and uploadResult brings the JSON reply's result field back to the UI thread.
 * Only the part of the PHOTO_UPLOAD extra before the first question mark is loaded as the page,
 * and the whole extra is handed to the page's setParam once loading finishes.
 */
package com.garrevan.quizmob;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.Toast;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Scanner;
import java.util.StringTokenizer;

/*
 * 사진 선택(갤러리/카메라) 후 서버로 업로드
 */
public class PhotoChooseActivity extends Activity {
	/**
	 * The two request codes let onActivityResult tell which picker returned.
	 */
	private static final int REQUEST_CODE_GALLERY = 1;
	private static final int REQUEST_CODE_CAMERA = 2;
	private WebView mWebView;
	private ImageView imageView;
	private JavaScriptInterface commonScript;
	private ProgressDialog progressDialog;
	private String memberId;
	private String paramString;
	private String urlString;
	/**
	 * Holds the bytes of the last successful pick: the file's own bytes for a gallery pick, or a
	 * JPEG for a camera shot. It stays null until a pick succeeds, and upload refuses to start
	 * while it is null.
	 */
	private byte[] photoData;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		memberId = getIntent().getStringExtra(MenuProfileActivity.MEMBER_ID);
		paramString = getIntent().getStringExtra(MenuProfileActivity.PHOTO_UPLOAD_MENUPROFILE);

		setContentView(R.layout.photo_upload);
		mWebView = (WebView)findViewById(R.id.webview);
		imageView = (ImageView)findViewById(R.id.iv_view);

		WebSettings webSettings = mWebView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setSupportZoom(false);
		mWebView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
		mWebView.setHorizontalScrollBarEnabled(false);
		commonScript = new JavaScriptInterface(getApplicationContext(), this, mWebView);
		// The page reaches the upload trigger as photouploadif and the shared helpers as
		// commonScript, so these exact names must match the page's script.
		mWebView.addJavascriptInterface(new JavaScriptMethods(), "photouploadif");
		mWebView.addJavascriptInterface(commonScript, "commonScript");
		mWebView.setWebViewClient(new WebBrowserClient());
		// Returning true consumes long presses, so the WebView's own long-press handling does not
		// run.
		mWebView.setOnLongClickListener(new View.OnLongClickListener(){
			public boolean onLongClick(View v) {
				return true;
			}
		});

		StringTokenizer st = new StringTokenizer(paramString, "?");
		urlString = st.nextToken();
		mWebView.loadUrl(urlString);

		findViewById(R.id.ibtn_gallery).setOnClickListener(new View.OnClickListener(){
			public void onClick(View v){
				Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
				intent.setType("image/*");
				startActivityForResult(Intent.createChooser(intent, getString(R.string.select_file)), REQUEST_CODE_GALLERY);
			}
		});
		findViewById(R.id.ibtn_camera).setOnClickListener(new View.OnClickListener(){
			public void onClick(View v){
				startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), REQUEST_CODE_CAMERA);
			}
		});
		findViewById(R.id.ibtn_close).setOnClickListener(new View.OnClickListener(){
			public void onClick(View v){
				// Close first steps back through the web history and finishes the screen only from
				// the first page.
				if (mWebView.canGoBack()) {
					mWebView.goBack();
				} else {
					finish();
				}
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled picker or a missing result intent leaves any earlier photo and preview in
		// place.
		if (resultCode != RESULT_OK || data == null) {
			return;
		}
		try {
			if (requestCode == REQUEST_CODE_GALLERY && data.getData() != null) {
				InputStream in = getContentResolver().openInputStream(data.getData());
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				byte[] buf = new byte[8192];
				// Copies the stream in 8 KB chunks until read returns no more bytes, so the whole
				// image is held in memory.
				for (int n; (n = in.read(buf)) > 0;) {
					out.write(buf, 0, n);
				}
				in.close();
				photoData = out.toByteArray();
				imageView.setImageBitmap(BitmapFactory.decodeByteArray(photoData, 0, photoData.length));
			} else if (requestCode == REQUEST_CODE_CAMERA && data.getExtras() != null) {
				// A capture intent without an output target returns only a small thumbnail Bitmap
				// under "data". It is re-encoded as JPEG at quality 90 for the upload.
				Bitmap bitmap = (Bitmap) data.getExtras().get("data");
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
				photoData = out.toByteArray();
				imageView.setImageBitmap(bitmap);
			}
		} catch (Exception e) {
			Toast.makeText(this, getString(R.string.selected_file_error), Toast.LENGTH_SHORT).show();
		}
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back walks the web history first, and the default behaviour runs only at the first page.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && mWebView.canGoBack()) {
			mWebView.goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	// 서버 응답 처리 - UI 스레드에서 실행
	private void uploadResult(final String result) {
		runOnUiThread(new Runnable() {
			public void run() {
				// upload shows the dialog before it starts the thread that leads here, so the
				// field is set by the time this runs.
				progressDialog.dismiss();
				// 'Y' finishes with RESULT_OK so the caller can refresh. 'N' shows the failure
				// toast. Any other value, including the null passed on a network or JSON error,
				// shows the generic error toast. In both of the last two cases the screen stays
				// open for a retry.
				if ("Y".equals(result)) {
					Toast.makeText(PhotoChooseActivity.this, getString(R.string.fileupload_success), Toast.LENGTH_SHORT).show();
					setResult(RESULT_OK);
					finish();
				} else if ("N".equals(result)) {
					Toast.makeText(PhotoChooseActivity.this, getString(R.string.fileupload_failure), Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(PhotoChooseActivity.this, getString(R.string.fileupload_Exception_error), Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	/**
	 * Methods the page calls through the photouploadif name. They arrive on a WebView background
	 * thread, which is why upload hops to the UI thread before touching views.
	 */
	final class JavaScriptMethods {
		@JavascriptInterface
		public void upload() {
			runOnUiThread(new Runnable() {
				public void run() {
					if (photoData == null) {
						Toast.makeText(PhotoChooseActivity.this, getString(R.string.selected_file_error), Toast.LENGTH_SHORT).show();
						return;
					}
					progressDialog = ProgressDialog.show(PhotoChooseActivity.this, null, getString(R.string.uploading_file));
					// Takes the current array reference before the thread starts, so a new pick
					// made during the upload replaces photoData without changing what is sent.
					final byte[] data = photoData;
					new Thread(new Runnable() {
						public void run() {
							try {
								// The member id is sent URL-encoded in the query, and the photo is
								// sent as the raw octet-stream body. The base URL comes from
								// commonScript.getHomeUrl().
								URL url = new URL(commonScript.getHomeUrl() + "photo/upload?member_id=" + URLEncoder.encode(memberId, "UTF-8"));
								HttpURLConnection conn = (HttpURLConnection) url.openConnection();
								conn.setRequestMethod("POST");
								conn.setDoOutput(true);
								conn.setRequestProperty("Content-Type", "application/octet-stream");
								OutputStream os = conn.getOutputStream();
								os.write(data);
								os.close();
								// The \A delimiter makes next() return the whole body at once. An
								// empty body becomes "", which the JSONObject parse rejects, so
								// the catch reports it with null.
								Scanner sc = new Scanner(conn.getInputStream(), "UTF-8").useDelimiter("\\A");
								String body = sc.hasNext() ? sc.next() : "";
								conn.disconnect();
								uploadResult(new JSONObject(body).getString("result"));
							} catch (Exception e) {
								uploadResult(null);
							}
						}
					}).start();
				}
			});
		}
	}

	public class WebBrowserClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Link handling is shared with the other WebView screens through
			// JavaScriptInterface.followLink.
			return JavaScriptInterface.followLink(view, url);
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			// Backslashes are escaped before quotes so the backslashes added for quotes are not
			// doubled again. For example, it's becomes it\'s inside the single-quoted script
			// string.
			String escaped = paramString.replace("\\", "\\\\").replace("'", "\\'");
			view.loadUrl("javascript:setParam('" + escaped + "')");
		}
	}
}
