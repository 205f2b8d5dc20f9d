/*
 * Sends a nickname through SettingDialog: each test starts a Phone, chooses Name, types and
 * presses Send. ScoreServer, started on the proxy port, records what arrives; without it the
 * request fails. stop() closes the server after each test so the port is free again.
 */
package ceres.maze3d;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.sun.net.httpserver.HttpServer;

import ceres.mylib.DataUtil;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import stubs.ScoreServer;

/**
 * The Name dialog's send, through MainActivity, to the score server stand-in at the HTTP proxy
 * that the build sets.
 */
@RunWith(RobolectricTestRunner.class)
public class NameTest {
	HttpServer server;

	@After
	public void stop() {
		// Null in the test that starts no server.
		if (server != null) server.stop(0);
	}

	static Phone send(String name) {
		Phone phone = new Phone();
		phone.menu("Name");
		phone.type(name);
		phone.press("Send");
		return phone;
	}

	@Test
	public void sendRecordsAndSavesTheName() throws Exception {
		server = ScoreServer.start(Integer.getInteger("http.proxyPort"));
		Phone phone = send("Alice");
		assertEquals("Alice", ScoreServer.names.get(Com.userid));
		// A successful send closes the dialog.
		assertEquals("", phone.dialogText());
		phone.controller.pause().stop().destroy();
		phone = new Phone();
		phone.menu("Name");
		// After a restart the dialog shows the saved name in its field.
		assertEquals("Name entry | Your nickname for the score list: | Alice | Send |", phone.dialogText());
	}

	@Test
	public void emptyNameIsRefusedAndNotSaved() throws Exception {
		server = ScoreServer.start(Integer.getInteger("http.proxyPort"));
		Phone phone = send("");
		// An empty name logs one entry under that tag and leaves no nickname saved.
		assertEquals(1, ShadowLog.getLogsForTag("Entry name eror").size());
		assertNull(DataUtil.loadData("nickname", GameTest.context()));
		assertEquals("", phone.dialogText());
	}

	@Test
	public void noServerShowsNetworkErrorAndSavesNothing() {
		// Nothing listens on the proxy port, so the request fails and the error dialog shows
		// Com.strings[16].
		Phone phone = send("Bob");
		assertEquals("Error | " + Com.strings[16] + " | OK |", phone.dialogText());
		assertNull(DataUtil.loadData("nickname", GameTest.context()));
	}
}
