/*
 * Checks the browse plug-in's utility classes one at a time under Robolectric:
 * OTSCTPEncryptionUtil round trips and URL wrapping, ObtainPingInfo, FileUtil reading and
 * fixed-size file creation, StringUtil trimming, InstantShowInfo's progress line, ReflexResource
 * lookups, ProxyActivity start-up and DetailReportInfo's report lines. Some of these write into
 * the static BrowseTestSettings lists or into a TemporaryFolder. The tests that read those lists
 * clear them first.
 */
package com.evrerel.browse.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;

import com.chinamobile.ots.capacity.ProxyActivity;
import com.evrerel.browse.R;
import com.evrerel.browse.model.InstantShowInfo;

import java.io.File;
import java.io.FileWriter;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UtilitiesTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void encryptionRoundTripAndUrl() {
		// The text is long enough for its Base64 form to span more than one line, and the round
		// trip must still give back the exact text.
		String text = "a long text whose Base64 form runs past the 76-character line break of DEFAULT";
		assertEquals(text, OTSCTPEncryptionUtil.decode("", OTSCTPEncryptionUtil.encode("", text)));
		// Text that was never encoded, here a JSON object, comes back from decode unchanged.
		assertEquals("{\"a\":1}", OTSCTPEncryptionUtil.decode("", "{\"a\":1}"));

		BrowseTestSettings.uid = "uid_7";
		// encodeUrl keeps the scheme, host and port and encodes only the rest.
		String url = OTSCTPEncryptionUtil.encodeUrl("http://127.0.0.1:8080/list?x=1");
		String prefix = "http://127.0.0.1:8080/";
		assertTrue(url, url.startsWith(prefix));
		// Decoding the encoded rest shows the original query with "&uid=7&ts=" added; the uid
		// setting "uid_7" appears as "uid=7".
		assertTrue(OTSCTPEncryptionUtil.decode(url.substring(prefix.length())).startsWith("list?x=1&uid=7&ts="));
	}

	@Test
	public void pingLocalhostThenEmptyAddress() {
		// Pings the loopback address, so every reply is expected to come back.
		ObtainPingInfo.getPingInfo(1, 1, 5, 56, 64, "127.0.0.1");
		assertEquals("100%", ObtainPingInfo.getPingSuccessRate());
		assertEquals("0%", ObtainPingInfo.getPingLossPackRate());
		String avg = ObtainPingInfo.getPingAvgTime();
		assertTrue(avg, Double.parseDouble(avg) >= 0);

		// An empty address leaves the previous results unchanged: the success rate and average
		// time are the same as after the loopback ping.
		ObtainPingInfo.getPingInfo(1, 1, 5, 56, 64, "");
		assertEquals("100%", ObtainPingInfo.getPingSuccessRate());
		assertEquals(avg, ObtainPingInfo.getPingAvgTime());
	}

	@Test
	public void fileUtilReadAndCreate() throws Exception {
		// A missing file gives null, not an empty string.
		assertNull(FileUtil.ReadFile(new File(tmp.getRoot(), "missing.json")));
		File file = tmp.newFile("param.json");
		FileWriter writer = new FileWriter(file);
		writer.write("\n{\"a\":1,\n\"b\":2}\n");
		writer.close();
		// Example: the leading and trailing newlines are dropped and the inner line break comes
		// back as "\n\r".
		assertEquals("{\"a\":1,\n\r\"b\":2}", FileUtil.ReadFile(file));

		String dat = new File(tmp.getRoot(), "up.dat").getPath();
		FileUtil.createdat(dat, 1024);
		FileUtil.createdat(dat, 10);
		// The second call, asking for 10 bytes, does not shrink the existing 1024-byte file.
		assertEquals(1024, new File(dat).length());
	}

	@Test
	public void stringsAndJson() {
		// Each call removes a unit suffix or replaces a marker with dashes; formatJsonStr doubles
		// the inner quote and wraps the text in quotes.
		assertEquals("--/--", StringUtil.na_Unknown2Line("N/A/UNKNOWN"));
		assertEquals("-90", StringUtil.removeDbm("-90dBm"));
		assertEquals("12", StringUtil.removeDb("12dB"));
		assertEquals("\"a\"\"b\"", BrowseTestSettings.formatJsonStr("a\"b"));
	}

	@Test
	public void instantShowInfoProgress() {
		InstantShowInfo info = new InstantShowInfo();
		info.setRepeatTime(2);
		info.setUrlNum(4);
		info.setNowTime(3);
		info.setThisTimePercent(50);
		// The 8 in "3/8" is repeatTime 2 times urlNum 4. Fields that were not set are shown as
		// "--".
		assertEquals("|3/8$--(%)$--(ms)$--(ms)$--(Kbps)$--$31.25(%)$50.0(%)|progress", info.toString());
		info.setNowTime(9);
		// A nowTime of 9, past the 8 total, still reports 99.99.
		assertEquals("99.99", info.getProgressPercent());
	}

	@Test
	public void resourceIdsAndProxyActivity() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		assertEquals(R.id.web_view, ReflexResource.getIdByName(context, "id", "web_view"));
		// An unknown name gives 0 instead of throwing.
		assertEquals(0, ReflexResource.getIdByName(context, "id", "no_such_view"));

		// Throws NameNotFoundException unless ProxyActivity is declared in the manifest.
		context.getPackageManager().getActivityInfo(new ComponentName(context, ProxyActivity.class), 0);
		Activity activity = Robolectric.buildActivity(ProxyActivity.class).setup().get();
		// ProxyActivity stays open after a plain setup.
		assertFalse(activity.isFinishing());
	}

	@Test
	public void detailReportInfoLines() throws Exception {
		LanguageManager lm = LanguageManager.getInstance();
		// The report titles below are read in English from the LanguageManager.
		lm.init(DetailReportInfo.class, "en");
		BrowseTestSettings.summaryReport.clear();
		BrowseTestSettings.detailReport.clear();
		DetailReportInfo.addReportTitle(lm);
		DetailReportInfo.addDetailContentInfo("t1", "http://a/", 120, "8.00", "Success", 90, "9.00");
		DetailReportInfo.addSummaryContentInfo("t1", "LTE", "http://a/", "1", 120, "120.00", "8.00", 1, 0,
				"100%", "90", "9.00", 50, 3, "0", "1", 20, "127.0.0.1", "http://a/", "--", "--", "100%",
				"0.05", "0%", "A");
		// The title line ends with the "Page title" column, then CRLF and the list's
		// "|summaryTitle" marker.
		assertTrue(BrowseTestSettings.summaryReport.get(0).endsWith(",Page title\r\n|summaryTitle"));
		assertEquals("t1,http://a/,120,8.00,Success,90,9.00\r\n|detailContent",
				BrowseTestSettings.detailReport.get(1));
		// Each content line is its fields joined with commas in argument order, then CRLF and
		// "|summaryContent".
		assertEquals("t1,LTE,http://a/,1,120,120.00,8.00,1,0,100%,90,9.00,50,3,0,1,20,127.0.0.1,"
				+ "http://a/,--,--,100%,0.05,0%,A\r\n|summaryContent", BrowseTestSettings.summaryReport.get(1));
		BrowseTestSettings.upOrDownFileList = new java.util.ArrayList<String>(java.util.Arrays.asList("http://a/", "http://b/"));
		DetailReportInfo.addBuildParamInfo(lm);
		assertTrue(BrowseTestSettings.summaryReport.get(2),
				BrowseTestSettings.summaryReport.get(2).contains("Test URL,[http://a/, http://b/]\r\n"));
		File res = new File(tmp.getRoot(), "res/resources.txt");
		// The file sits in a "res" folder that does not exist yet; reading it back shows that
		// folder is created.
		DetailReportInfo.addResourceReportDetail(java.util.Arrays.asList("a\r\n", "b\r\n"), res.getPath());
		// FileUtil joins the two lines with "\n\r" and drops the trailing break, as in
		// fileUtilReadAndCreate.
		assertEquals("a\n\rb", FileUtil.ReadFile(res));
		// The LanguageManager is a singleton, so its state is cleared to keep it from reaching
		// other tests.
		lm.clear();
	}
}
