package com.talvofen.magicrampagej;

import java.util.ArrayList;
import java.util.List;

import net.asantee.gs2d.GS2DJNI;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/** Each test: a new app with one Google account, the game's server stand-in serving a new folder. */
@RunWith(RobolectricTestRunner.class)
public abstract class HostTest {

	static final String ACCOUNT = "Player@Example.com";

	@Rule
	public TemporaryFolder served = new TemporaryFolder();

	Host host;

	@Before
	public void startServer() throws Exception {
		host = new Host(ACCOUNT, served.getRoot());
	}

	@After
	public void stopServer() {
		host.server.stop();
	}

	static String shared(String key) {
		return GS2DJNI.getSharedData(key);
	}

	/** The values written to a shared-data key, in order. */
	static List<String> writes(String key) {
		List<String> values = new ArrayList<String>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("GS2DJNI")) {
			if (item.msg.startsWith(key + " = ")) {
				values.add(item.msg.substring(key.length() + 3));
			}
		}
		return values;
	}

	/** How many messages of a tag start with text. */
	static int logged(String tag, String text) {
		int count = 0;
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
			count += item.msg.startsWith(text) ? 1 : 0;
		}
		return count;
	}
}
