package com.garrevan.quizmob;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.ImageView;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/** Upload a photo from my profile to the server at the app's home URL. */
public class UploadTest extends AppTest {
	private HttpServer server;
	private final List<String> answers = new ArrayList<>();
	private final List<String> queries = new ArrayList<>();
	private final List<byte[]> bodies = new ArrayList<>();

	@After
	public void stop() {
		if (server != null) {
			server.stop(0);
		}
	}

	private PhotoChooseActivity openUpload(MenuProfileActivity profile) {
		((MenuProfileActivity.JavaScriptMethods) bridge(profile, R.id.webview, "profileif")).clickOnPhotoUpload("/pages/profile/upload.html?member_id=m1");
		PhotoChooseActivity upload = follow(shadowOf(profile).getNextStartedActivityForResult().intent);
		assertEquals("javascript:setParam('file:///android_asset/www/pages/profile/upload.html?member_id=m1')", loaded(web(upload, R.id.webview)));
		return upload;
	}

	private void upload(PhotoChooseActivity upload) throws Exception {
		int shown = ShadowToast.shownToastCount();
		((PhotoChooseActivity.JavaScriptMethods) bridge(upload, R.id.webview, "photouploadif")).upload();
		awaitToast(shown);
	}

	@Test
	public void chosenPictureIsPostedAndAnOkAnswerCloses() throws Exception {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 9001), 0);
		server.createContext("/photo/upload", exchange -> {
			queries.add(exchange.getRequestURI().getQuery());
			bodies.add(exchange.getRequestBody().readAllBytes());
			byte[] answer = answers.remove(0).getBytes("UTF-8");
			exchange.sendResponseHeaders(200, answer.length);
			exchange.getResponseBody().write(answer);
			exchange.close();
		});
		server.start();
		pref().put("GUIDELINE_MENUPROFILE", "N");
		MenuProfileActivity profile = start(MenuProfileActivity.class, "MEMBER_ID", "m1", "LANGUAGE_ISO", "en");
		PhotoChooseActivity upload = openUpload(profile);
		upload.findViewById(R.id.ibtn_gallery).performClick();
		Intent chooser = shadowOf(upload).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		assertEquals(text(R.string.select_file), chooser.getStringExtra(Intent.EXTRA_TITLE));
		File picture = File.createTempFile("photo", ".png");
		try (FileOutputStream out = new FileOutputStream(picture)) {
			Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		shadowOf(upload).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
		assertNotNull(((ImageView) upload.findViewById(R.id.iv_view)).getDrawable());

		answers.add("{\"result\":\"N\"}");
		upload(upload);
		assertEquals(text(R.string.fileupload_failure), toast());
		assertFalse(upload.isFinishing());
		answers.add("{\"result\":\"Y\",\"no\":\"5\"}");
		upload(upload);
		assertEquals("member_id=m1", queries.get(1));
		assertArrayEquals(Files.readAllBytes(picture.toPath()), bodies.get(1));
		assertEquals(text(R.string.fileupload_success), toast());
		assertTrue(upload.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(upload).getResultCode());
		server.stop(0);
		server = null;
		PhotoChooseActivity offline = openUpload(profile);
		offline.findViewById(R.id.ibtn_camera).performClick();
		Intent camera = shadowOf(offline).getNextStartedActivityForResult().intent;
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		shadowOf(offline).receiveResult(camera, Activity.RESULT_OK, new Intent().putExtra("data", Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888)));
		upload(offline);
		assertEquals(text(R.string.fileupload_Exception_error), toast());
		assertFalse(offline.isFinishing());
	}

	@Test
	public void uploadWithoutAPictureAsksForOne() throws Exception {
		PhotoChooseActivity upload = openUpload(start(MenuProfileActivity.class, "MEMBER_ID", "m1", "LANGUAGE_ISO", "en"));
		remoteLinkGoesOut(web(upload, R.id.webview));
		upload(upload);
		assertEquals(text(R.string.selected_file_error), toast());
		assertFalse(upload.isFinishing());
	}
}
