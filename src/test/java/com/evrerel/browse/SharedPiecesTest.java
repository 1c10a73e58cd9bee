/*
 * Robolectric tests of helpers shared by the browse plug-in: LanguageManager texts in the default
 * and English modes, FileUtil writing and reading URL files, and ServiceGetRemoteurlThread asking
 * a local CTP server for an address. Each test builds what it needs and cleans up after itself.
 * The LanguageManager singleton is reused across the steps of its test, so the order of the init,
 * clear and getString calls matters.
 */
package com.evrerel.browse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.evrerel.browse.ctp.CtpStandInServer;
import com.evrerel.browse.remoteurl.ServiceGetRemoteurlInterface;
import com.evrerel.browse.remoteurl.ServiceGetRemoteurlThread;
import com.evrerel.browse.util.BrowseTestSettings;
import com.evrerel.browse.util.DetailReportInfo;
import com.evrerel.browse.util.FileUtil;
import com.evrerel.browse.util.LanguageManager;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SharedPiecesTest {

	@Test
	public void languageManagerFillsZhAndEnTexts() {
		LanguageManager lm = LanguageManager.getInstance();
		// A null language gives the Chinese texts checked next.
		lm.init(DetailReportInfo.class, null);
		// The three arguments fill the placeholders in order: error code, description, address.
		assertEquals("加载出错 错误码:-2，描述:down，地址:http://a/",
				lm.getString("msgLoadError", new String[] { "-2", "down", "http://a/" }));
		lm.init(DetailReportInfo.class, "en");
		// detailReport is a shared static list; clearing it makes the title its first entry.
		BrowseTestSettings.detailReport.clear();
		DetailReportInfo.addReportTitle(lm);
		assertEquals("Time,Test URL,Total duration(ms),Average speed(Kbps),Success or failure,"
				+ "90% average duration(ms),90% average speed(Kbps)\r\n|detailTitle",
				BrowseTestSettings.detailReport.get(0));
		// An unknown key comes back unchanged as the key itself.
		assertEquals("noSuchKey", lm.getString("noSuchKey"));
		lm.clear();
		// After clear the Chinese text is returned again, even though init last chose English.
		assertEquals("成功", lm.getString("success"));
	}

	@Test
	public void writeFileRoundTripAndNullPath() throws Exception {
		File file = new File(Files.createTempDirectory("fu").toFile(), "sub/urls.txt");
		// The first write, with append true, also creates the sub folder; the second, with append
		// false, replaces the text old.
		FileUtil.WriteFile(file.getPath(), "old\n", true);
		FileUtil.WriteFile(file.getPath(), "http://a/\n\n", false);
		FileUtil.WriteFile(file.getPath(), "http://b/\n", true);
		assertEquals(Arrays.asList("http://a/", "http://b/"), FileUtil.ReadErrorUrlFile(file));
		// A null path must return without throwing.
		FileUtil.WriteFile(null, "x", true);
		// A file that does not exist reads as null, not as an empty list.
		assertNull(FileUtil.ReadErrorUrlFile(new File(file.getParentFile(), "none.txt")));
	}

	@Test
	public void remoteAddressComesFromCtpServer() throws Exception {
		CtpStandInServer ctp = new CtpStandInServer();
		try {
			// The callback receives the web address from the server's data and the HTTP code,
			// which resolve joins with a space.
			assertEquals(ctp.data().getJSONObject("remoteUrls").getString("web") + " 200",
					resolve(ctp.url("ctp/getCtpHTTPUrl.do?type=web")));
			// An unknown type still gets a 200 answer, but the thread reports the address as
			// failed.
			assertEquals("failed 200", resolve(ctp.url("ctp/getCtpHTTPUrl.do?type=nosuch")));
		} finally {
			ctp.close();
		}
		// Once the server is closed the connection fails, and the code text begins with the name
		// of a java.net exception.
		assertTrue(resolve(ctp.url("ctp/getCtpHTTPUrl.do?type=web")).startsWith("failed java.net."));
	}

	private static String resolve(String url) throws Exception {
		// A one-element array lets the anonymous callback store a result that the method can
		// return.
		final String[] result = new String[1];
		ServiceGetRemoteurlThread thread = new ServiceGetRemoteurlThread(url, new ServiceGetRemoteurlInterface() {
			public void remoteUrlDownResult(String address, String resposeCode) {
				result[0] = address + " " + resposeCode;
			}
		});
		thread.start();
		// join waits for the thread to end, and resolve reads result[0] only after that.
		thread.join();
		return result[0];
	}
}
