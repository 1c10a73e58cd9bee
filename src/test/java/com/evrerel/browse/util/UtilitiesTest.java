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
		String text = "a long text whose Base64 form runs past the 76-character line break of DEFAULT";
		assertEquals(text, OTSCTPEncryptionUtil.decode("", OTSCTPEncryptionUtil.encode("", text)));
		assertEquals("{\"a\":1}", OTSCTPEncryptionUtil.decode("", "{\"a\":1}"));

		BrowseTestSettings.uid = "uid_7";
		String url = OTSCTPEncryptionUtil.encodeUrl("http://127.0.0.1:8080/list?x=1");
		String prefix = "http://127.0.0.1:8080/";
		assertTrue(url, url.startsWith(prefix));
		assertTrue(OTSCTPEncryptionUtil.decode(url.substring(prefix.length())).startsWith("list?x=1&uid=7&ts="));
	}

	@Test
	public void pingLocalhostThenEmptyAddress() {
		ObtainPingInfo.getPingInfo(1, 1, 5, 56, 64, "127.0.0.1");
		assertEquals("100%", ObtainPingInfo.getPingSuccessRate());
		assertEquals("0%", ObtainPingInfo.getPingLossPackRate());
		String avg = ObtainPingInfo.getPingAvgTime();
		assertTrue(avg, Double.parseDouble(avg) >= 0);

		ObtainPingInfo.getPingInfo(1, 1, 5, 56, 64, "");
		assertEquals("100%", ObtainPingInfo.getPingSuccessRate());
		assertEquals(avg, ObtainPingInfo.getPingAvgTime());
	}

	@Test
	public void fileUtilReadAndCreate() throws Exception {
		assertNull(FileUtil.ReadFile(new File(tmp.getRoot(), "missing.json")));
		File file = tmp.newFile("param.json");
		FileWriter writer = new FileWriter(file);
		writer.write("\n{\"a\":1,\n\"b\":2}\n");
		writer.close();
		assertEquals("{\"a\":1,\n\r\"b\":2}", FileUtil.ReadFile(file));

		String dat = new File(tmp.getRoot(), "up.dat").getPath();
		FileUtil.createdat(dat, 1024);
		FileUtil.createdat(dat, 10);
		assertEquals(1024, new File(dat).length());
	}

	@Test
	public void stringsAndJson() {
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
		assertEquals("|3/8$--(%)$--(ms)$--(ms)$--(Kbps)$--$31.25(%)$50.0(%)|progress", info.toString());
		info.setNowTime(9);
		assertEquals("99.99", info.getProgressPercent());
	}

	@Test
	public void resourceIdsAndProxyActivity() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		assertEquals(R.id.web_view, ReflexResource.getIdByName(context, "id", "web_view"));
		assertEquals(0, ReflexResource.getIdByName(context, "id", "no_such_view"));

		context.getPackageManager().getActivityInfo(new ComponentName(context, ProxyActivity.class), 0);
		Activity activity = Robolectric.buildActivity(ProxyActivity.class).setup().get();
		assertFalse(activity.isFinishing());
	}
}
