/*
 * Tests the emergency MMS flow end to end. The grid's emergency item leads to the contact picker
 * and then the camera, the photo path reaches MMSActivity, and the message is posted through the
 * APN's proxy to the server directory. It also checks that a cancelled camera still sends with no
 * photo, and that an MMSC answer without Content-Length counts as sent. MediaProvider is
 * registered before each test.
 */
package com.belredor.wosafe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.widget.GridView;

import com.belredor.wosafe.ui.CameraActivity;
import com.belredor.wosafe.ui.MMSActivity;
import com.belredor.wosafe.ui.MainActivity;
import com.belredor.wosafe.util.recorder.ContactsListActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

public class EmergencyMmsTest extends AppTest {

	/** The phone's media store, which scans the camera's output file and names it by its own uri. */
	public static class MediaProvider extends QueryProvider {
		/**
		 * Queries return no cursor at all.
		 */
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			return null;
		}

		/**
		 * Answers any call by returning a Bundle that holds a file URI for the given path under
		 * EXTRA_STREAM.
		 */
		public Bundle call(String method, String path, Bundle extras) {
			Bundle scanned = new Bundle();
			scanned.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(path)));
			return scanned;
		}
	}

	@Before
	public void mediaStore() {
		Robolectric.setupContentProvider(MediaProvider.class, MediaStore.AUTHORITY);
	}

	@Test
	public void photoAndTextGoToEachUrgentContact() throws Exception {
		// Paid, with a wap APN and WiFi off, so the emergency item goes on to contact selection
		// instead of payment or the APN screen.
		sp().setBooleanData("isPay", true);
		setApn("cmwap", false);
		setContacts("13800138000", "+8618912345678");
		MainActivity main = Robolectric.setupActivity(MainActivity.class);
		sp().setStringData("mmstitle", "紧急求救信息");
		sp().setStringData("mmscontent", "我的位置：北京市东城区");
		((GridView) main.findViewById(R.id.main_gridview)).performItemClick(null, 8, 8);
		// Tapping grid position 8 started the picker; it is built here from that intent.
		ContactsListActivity list = Robolectric.buildActivity(ContactsListActivity.class, nextStarted()).setup().get();
		// Both rows are ticked, and the picker stores them under urgent_contacts.
		pick(list, 0, 1);
		assertTrue(sp().getStringData("urgent_contacts", "").contains("13800138000"));

		CameraActivity camera = Robolectric.buildActivity(CameraActivity.class, nextStarted()).setup().get();
		ShadowActivity.IntentForResult shot = shadowOf(camera).getNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shot.intent.getAction());
		// The photo file is the path CameraActivity put in EXTRA_OUTPUT. Writing bytes there makes
		// its length positive, so it counts as taken.
		File photo = new File(((Uri) shot.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		Files.write(photo.toPath(), "JPEG-PHOTO".getBytes(StandardCharsets.US_ASCII));
		// Delivering the result runs onActivityResult, which starts MMSActivity with the path.
		shadowOf(camera).receiveResult(shot.intent, Activity.RESULT_OK, null);
		Intent send = nextStarted();
		assertEquals(MMSActivity.class.getName(), send.getComponent().getClassName());
		assertEquals(List.of(photo.getPath()), send.getStringArrayListExtra("listPath"));

		// The server directory is shared by all tests, so the count is taken first and the later
		// check is relative to it.
		int stored = mmsDir.list().length;
		MMSActivity mms = Robolectric.buildActivity(MMSActivity.class, send).setup().get();
		// Advances the main looper's clock so any tasks delayed within that time run.
		idleFor(200);
		idleFor(1200);
		waitFor(() -> "紧急彩信发送成功！".equals(toast()));
		assertTrue(mms.isFinishing());
		List<String> received = new ArrayList<>();
		for (File f : mmsDir.listFiles()) {
			received.add(new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8));
		}
		// Two new files, one per urgent contact.
		assertEquals(stored + 2, received.size());
		String all = String.join("\n", received);
		// China Mobile SIM: the stored text goes out to both; each MMS carries the photo
		assertTrue(all.contains("13800138000") && all.contains("+8618912345678"));
		// Every file is included, so the stored MMS text and the photo bytes written above must
		// both appear in what was posted.
		assertTrue(all.contains("我的位置：北京市东城区") && all.contains("JPEG-PHOTO"));
	}

	@Test
	public void cameraWithoutPhotoStillSends() {
		CameraActivity camera = Robolectric.setupActivity(CameraActivity.class);
		// Nothing is written to the output file, so its length is 0 and listPath arrives as an
		// empty list.
		shadowOf(camera).receiveResult(shadowOf(camera).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
		assertEquals(new ArrayList<String>(), nextStarted().getStringArrayListExtra("listPath"));
		assertTrue(camera.isFinishing());
	}

	@Test
	public void mmscAnswerWithoutLengthIsASend() throws Exception {
		// an MMSC that answers chunked, reached as the APN's proxy on port 80
		HttpServer mmsc = HttpServer.create(new InetSocketAddress("127.0.0.2", 80), 0);
		// The handler reads the whole request before replying. A length of 0 in
		// sendResponseHeaders makes the reply chunked, with no Content-Length.
		mmsc.createContext("/", exchange -> {
			exchange.getRequestBody().readAllBytes();
			exchange.sendResponseHeaders(200, 0);
			// Writes a two-byte body after the chunked header.
			exchange.getResponseBody().write(new byte[] { (byte) 0x8C, (byte) 0x81 });
			exchange.close();
		});
		mmsc.start();
		// Set before setApn so the APN row names this server as proxy. It is restored in finally
		// because the field is static.
		ApnProvider.proxy = "127.0.0.2";
		try {
			setApn("cmwap", false);
			// urgent_contacts is stored as a JSON array of objects with a strNum field.
			sp().setStringData("urgent_contacts", "[{\"strNum\":\"13800138000\"}]");
			// An empty listPath sends the message with no photo.
			MMSActivity mms = Robolectric.buildActivity(MMSActivity.class,
					new Intent().putStringArrayListExtra("listPath", new ArrayList<String>())).setup().get();
			idleFor(200);
			waitFor(() -> "紧急彩信发送成功！".equals(toast()));
			assertTrue(mms.isFinishing());
		} finally {
			ApnProvider.proxy = "127.0.0.1";
			mmsc.stop(0);
		}
	}
}
