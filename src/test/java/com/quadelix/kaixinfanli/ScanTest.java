/*
 * Drives the QR scanner opened from the 发现 tab by feeding its camera preview frames drawn here. It
 * then hands the scanner's result back to the launcher and checks what the scanned text opens. A
 * blank frame comes first and must leave the scanner running. The frame with the encoded text then
 * makes it finish with that text as its result.
 */
package com.quadelix.kaixinfanli;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.hardware.Camera;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;

/** The QR scanner from the 发现 tab, and what a scanned link opens. */
public class ScanTest extends AppTestBase {

	/** A camera preview frame (NV21) that shows the given QR code, or nothing when it is null. */
	private static byte[] frame(Camera camera, String text) throws Exception {
		// NV21 is a full-size luma plane followed by interleaved chroma at half resolution both
		// ways. For a 640x480 preview that is 640*480*3/2 = 460800 bytes.
		Camera.Size size = camera.getParameters().getPreviewSize();
		byte[] frame = new byte[size.width * size.height * 3 / 2];
		// Luma 0xff is white, and chroma 0x80 is neutral, so the empty frame is plain white with
		// no colour.
		Arrays.fill(frame, (byte) 0xff);
		Arrays.fill(frame, size.width * size.height, frame.length, (byte) 0x80);
		if (text != null) {
			// The code is square, sized to the shorter side, and drawn into the top-left corner of
			// the luma plane; each set module becomes black (0).
			int side = Math.min(size.width, size.height);
			BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, side, side);
			for (int y = 0; y < side; y++) {
				for (int x = 0; x < side; x++) {
					if (code.get(x, y)) {
						// Each row y of the code starts at y*width in the luma plane, even though
						// the code is narrower than the frame.
						frame[y * size.width + x] = 0;
					}
				}
			}
		}
		return frame;
	}

	/** Scans the text from the 发现 tab and hands the scanner's result back. */
	private static MainActivity scan(String text) throws Exception {
		MainActivity main = startApp();
		shadowOf(main.getApplication()).grantPermissions(android.Manifest.permission.CAMERA);
		showTab(main, 2);
		main.findViewById(R.id.qrScaner).performClick();
		QRcodeActivity scanner = nextActivity(main, QRcodeActivity.class).get();
		// A frame without a code must not end the scan.
		shadowOf(scanner.camera).invokePreviewCallback(frame(scanner.camera, null));
		assertFalse(scanner.isFinishing());
		shadowOf(scanner.camera).invokePreviewCallback(frame(scanner.camera, text));
		// The scanner returns the decoded text in the "result" extra.
		assertEquals(text, shadowOf(scanner).getResultIntent().getStringExtra("result"));
		returnResult(main, scanner);
		return main;
	}

	@Test
	public void scannedItemLinkOpensThroughTheServer() throws Exception {
		final MainActivity main = scan("http://item.taobao.com/item.htm?id=30001");
		// An item link is looked up on the server before the page starts, so the test waits for
		// the start; the title comes from that reply.
		waitUntil("item page", () -> shadowOf(main).peekNextStartedActivity() != null);
		assertEquals("蓝牙耳机 降噪款 http://item.taobao.com/item.htm?id=30001", openedPage(main));
	}

	@Test
	public void scannedLinkWithoutItemOpensAsItIs() throws Exception {
		// A link without an item id opens at once, under the 扫描结果 title and with no server reply
		// awaited.
		MainActivity main = scan("http://shop.tmall.com/view_shop.htm");
		assertEquals("扫描结果 http://shop.tmall.com/view_shop.htm", openedPage(main));
	}

	@Test
	public void scannedUnknownItemShowsTheErrorOnly() throws Exception {
		final MainActivity main = scan("http://item.taobao.com/item.htm?id=99999");
		final String error = main.getString(R.string.default_error_info);
		// The server doesn't know this id, so only the default error toast appears and no page is
		// started.
		waitUntil("error", () -> error.equals(toast()));
		assertNull(shadowOf(main).getNextStartedActivity());
	}
}
