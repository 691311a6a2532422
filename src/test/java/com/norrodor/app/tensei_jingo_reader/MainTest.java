/*
 * Robolectric tests of Main, the start screen that fills a date spinner from the column site,
 * loads the chosen column into a WebView and passes its sentences on to ColumnActivity. startMain
 * and awaitColumn run the main looper until each background load has shown its result, and
 * ColumnActivityTest reuses them together with assertInfoDialog. The tests need the servers that
 * WithStandIns starts. The two tests that stop a server or add a column file restore that state in
 * a finally block, so later tests see it unchanged.
 */
package com.norrodor.app.tensei_jingo_reader;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.httpclient.params.HttpConnectionParams;
import org.apache.commons.httpclient.protocol.DefaultProtocolSocketFactory;
import org.apache.commons.httpclient.protocol.Protocol;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import standin.StandIns;

@RunWith(RobolectricTestRunner.class)
public class MainTest extends WithStandIns {
	static ActivityController<Main> startMain() throws Exception {
		ActivityController<Main> controller = Robolectric.buildActivity(Main.class).setup();
		Spinner spinner = controller.get().findViewById(R.id.spn_date_select);
		// A spinner that has both an adapter and is enabled marks the date list as loaded.
		await(() -> spinner.getAdapter() != null && spinner.isEnabled());
		return controller;
	}

	@Test
	public void opensWithDateSpinnerReadButtonAndWebView() throws Exception {
		Main main = startMain().get();
		Spinner spinner = main.findViewById(R.id.spn_date_select);
		assertTrue(main.findViewById(R.id.btn_read) instanceof Button);
		assertTrue(main.findViewById(R.id.webview) instanceof WebView);
		for (int i = 0; i < spinner.getCount(); i++) {
			// The dates are printed rather than asserted, so this test checks only that the views
			// exist and that loading ends.
			System.out.println("Main shows the date " + spinner.getItemAtPosition(i));
		}
	}

	@Test
	public void fillsTheDateSpinnerNewestFirst() throws Exception {
		Spinner spinner = startMain().get().findViewById(R.id.spn_date_select);
		// Three columns are available, with the newest date at position 0 and the oldest at
		// position 2.
		assertEquals(3, spinner.getCount());
		assertEquals("12月18日付", spinner.getItemAtPosition(0));
		assertEquals("12月16日付", spinner.getItemAtPosition(2));
	}

	@Test
	public void aResumeShowsAColumnAddedMeanwhileAndEachDateOpensItsOwn() throws Exception {
		ActivityController<Main> controller = startMain();
		Spinner spinner = controller.get().findViewById(R.id.spn_date_select);
		WebView webview = controller.get().findViewById(R.id.webview);
		Path added = Paths.get("stubs", "columns", "20261219.txt");
		// Writes a fourth column file under stubs/columns, which the resumed Main is expected to
		// list first; the finally block deletes it so other tests still see three columns.
		Files.writeString(added, "新しい年を待つ。");
		try {
			// Only the pause and resume can bring in the new file, because the wait below expects
			// four dates with the new one first.
			controller.pause().resume();
			await(() -> spinner.getCount() == 4 && spinner.isEnabled());
			assertEquals("12月19日付", spinner.getItemAtPosition(0));
			// Position 3 now holds the oldest date, and its page must be the one that loads.
			spinner.setSelection(3);
			await(() -> "http://localhost:18080/column/20261216.html".equals(shadowOf(webview).getLastLoadedUrl()));
		} finally {
			Files.delete(added);
		}
	}

	@Test
	public void showsTheErrorAndKeepsControlsOffWithTheSiteGone() throws Exception {
		// With the servers stopped, creating Main must end in an error toast and leave both
		// controls disabled; the finally block restarts the servers for the rest of the class.
		StandIns.stop();
		try {
			Main main = Robolectric.buildActivity(Main.class).setup().get();
			await(() -> ShadowToast.getLatestToast() != null);
			assertEquals(main.getString(R.string.str_error), ShadowToast.getTextOfLatestToast());
			assertFalse(main.findViewById(R.id.spn_date_select).isEnabled());
			assertFalse(main.findViewById(R.id.btn_read).isEnabled());
		} finally {
			StandIns.start();
		}
	}

	/** Waits for the chosen column to show and for every load to end. */
	static void awaitColumn(Main main, String page) throws Exception {
		WebView webview = main.findViewById(R.id.webview);
		await(() -> page.equals(shadowOf(webview).getLastLoadedUrl()) && main.findViewById(R.id.btn_read).isEnabled());
		// The page URL and the button can settle before the thread running goLink has returned, so
		// this also waits for that thread to leave the method.
		awaitNoThreadIn("goLink");
	}

	@Test
	public void choosingADateLoadsThatColumnOffTheMainThreadSplitIntoSentences() throws Exception {
		Main main = startMain().get();
		Spinner spinner = main.findViewById(R.id.spn_date_select);
		Set<Thread> fetchers = ConcurrentHashMap.newKeySet();
		// Replaces commons-httpclient's global http protocol with one whose socket factory records
		// the thread that opens each connection; 80 is the default port.
		Protocol.registerProtocol("http", new Protocol("http", new DefaultProtocolSocketFactory() {
			@Override
			public Socket createSocket(String host, int port, InetAddress local, int localPort, HttpConnectionParams params) throws IOException {
				fetchers.add(Thread.currentThread());
				return super.createSocket(host, port, local, localPort, params);
			}
		}, 80));
		try {
			spinner.setSelection(1);
			awaitColumn(main, "http://localhost:18080/column/20261217.html");
		} finally {
			// Protocol registration is static, so the protocol is removed even when the wait
			// fails; otherwise later tests would keep recording threads.
			Protocol.unregisterProtocol("http");
		}
		assertFalse(fetchers.isEmpty());
		// At least one socket was opened, and none of them on the main looper's thread.
		assertFalse(fetchers.contains(Looper.getMainLooper().getThread()));
		assertTrue(main.findViewById(R.id.btn_read).isEnabled());

		main.onClickRead(null);
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals(ColumnActivity.class.getName(), intent.getComponent().getClassName());
		@SuppressWarnings("unchecked")
		ArrayList<TenseiJingoContentsRow> rows = (ArrayList<TenseiJingoContentsRow>) intent
				.getSerializableExtra(main.getString(R.string.key_column_row));
		// There are six sentences; the first three are checked, and each ends at its full stop.
		assertEquals(6, rows.size());
		assertEquals("古い手紙を読み返すと、書いた人の声が聞こえてくる気がする。", rows.get(0).getContentsRow());
		assertEquals("万年筆の文字は、少し右に傾いていた。", rows.get(1).getContentsRow());
		assertEquals("便利な道具が増え、手で文字を書く機会は減った。", rows.get(2).getContentsRow());
	}

	/** The menu's info item shows "Ver " and the manifest's versionName, closed by its button. */
	static void assertInfoDialog(Activity activity) {
		shadowOf(activity).clickMenuItem(R.id.menu_info);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Ver 1.0", ((TextView) dialog.findViewById(R.id.txt_ver)).getText().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idling the looper lets the dismissal posted by the button click run before the check.
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(dialog.isShowing());
	}

	@Test
	public void menuInfoShowsTheVersion() throws Exception {
		assertInfoDialog(Robolectric.buildActivity(Main.class).setup().get());
	}
}
