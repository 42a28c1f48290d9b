/*
 * Robolectric tests of the engine's static export entry points. Each entry point is given a script
 * Function that records the first argument of every call as text. The first test runs the access,
 * speech and caller SDK engines. The second runs the MAM engine: its settings, its invoke bridge,
 * its data cleanup and the closing of the top page. Replies arrive through the main looper, so
 * each batch of calls is followed by an idle before the collected JSON replies are compared in
 * order.
 */
package com.welmerex.gaea.export;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;

import com.welmerex.exmobi.ExmobiUtil;
import com.welmerex.gaea.client.core.ClientGlobal;
import com.welmerex.gaea.export.accessauth.ExmobiSdkAccessAuthEngine;
import com.welmerex.gaea.export.baiduvoice.ExmobiSdkBaiduTtsEngine;
import com.welmerex.gaea.export.baiduvoice.ExmobiSdkBaiduVoiceEngine;
import com.welmerex.gaea.export.caller.ExMobCallerSdkEngine;
import com.welmerex.gaea.export.mam.ExMobMAMEngine;
import com.welmerex.gaea.client.core.page.PageData;
import com.welmerex.gaea.client.core.page.ViewStack;
import com.welmerex.gaea.client.data.Storage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.mozilla.javascript.Function;
import org.mozilla.javascript.NativeJson;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/** The engine's export entry points: the page's script calls reach the SDKs they load by name, whose answers reach the script functions. */
@RunWith(RobolectricTestRunner.class)
public class ExportEnginesTest {
	/**
	 * Recorded replies in call order, compared as one list string.
	 */
	private final List<String> calls = new ArrayList<String>();
	private final Function page = new Function() {
		@Override
		public Object call(Object[] args) {
			calls.add(String.valueOf(args[0]));
			return null;
		}
	};

	@Test
	public void scriptFunctionsGetTheResponsesAndTheCallerFindsTheCompanyDb() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		// Both tests initialise the common layer with a local https address before calling any
		// engine.
		ExmobiUtil.init(context, "https://127.0.0.1:8443", null, false);

		// the access SDK, initialised with the access code, refuses the token
		ExmobiSdkAccessAuthEngine.init("{\"accessCode\":\"c1\"}", context);
		ExmobiSdkAccessAuthEngine.getToken("{\"url\":\"https://127.0.0.1/auth\"}", context, page);
		shadowOf(Looper.getMainLooper()).idle();
		// a getToken without url forgets the function
		ExmobiSdkAccessAuthEngine.getToken("{}", context, page);
		// speech SDKs, initialised with the default keys: not available
		ExmobiSdkBaiduTtsEngine.init(context, "", "");
		assertEquals("YOUR_BAIDU_TTS_API_KEY", ExmobiSdkBaiduTtsEngine.voice_api_key);
		ExmobiSdkBaiduTtsEngine.play("hello", page);
		ExmobiSdkBaiduVoiceEngine.init(context, "", "");
		ExmobiSdkBaiduVoiceEngine.record("start", page);
		shadowOf(Looper.getMainLooper()).idle();
		// The order follows the calls: token, speech synthesis, speech recognition.
		assertEquals("[{\"code\":1,\"message\":\"token refused\"}, {\"code\":1,\"message\":\"speech synthesis not available\"}, "
				+ "{\"code\":1,\"message\":\"speech recognition not available\"}]", calls.toString());

		// the caller SDK gets its company db path from the engine's cache db (USERCODE)
		File cache = new File(ClientGlobal.getRootPath() + "data/db/cacheData.db");
		// The cache db is rebuilt on each run. The parent folders are made and any old file is
		// deleted. Then a cacheData table is created with one USERCODE row whose value is u01.
		cache.getParentFile().mkdirs();
		cache.delete();
		SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(cache, null);
		db.execSQL("create table cacheData( uid integer primary key autoincrement, url TEXT, value TEXT )");
		db.execSQL("insert into cacheData(url, value) values ('USERCODE', 'u01')");
		db.close();
		ExMobCallerSdkEngine.setCompanyDbPath(context);
		// companyDbPath is a private static field of the caller SDK class, read by reflection. The
		// expected path is the user code u01 plus .db under data/db.
		Field dbPath = Class.forName("com.welmerex.gaea.call.sdk.ExmobiCallerSdk").getDeclaredField("companyDbPath");
		dbPath.setAccessible(true);
		assertEquals(ClientGlobal.getRootPath() + "data/db/u01.db", dbPath.get(null));
	}

	@Test
	public void mamAnswersItsScriptFunctionsAndCleansTheEngineData() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		ExmobiUtil.init(context, "https://127.0.0.1:8443", null, false);
		// the MAM SDK refuses sign-ins and manages no apps
		ExMobMAMEngine.login("u1", page, context);
		ExMobMAMEngine.logout("u1", page, context);
		ExMobMAMEngine.getAppUpdateInfos(page, context);
		ExMobMAMEngine.unBind("c1", page, context);
		ExMobMAMEngine.checkAppInfo("{\"appid\":\"x\"}", page, context);
		shadowOf(Looper.getMainLooper()).idle();
		// There are five replies, one for each of the five calls above, in the same order.
		assertEquals("[{\"code\":1,\"message\":\"sign-in refused\"}, {\"code\":1,\"message\":\"not signed in\"}, {\"code\":0,\"appinfos\":[]}, "
				+ "{\"code\":1,\"message\":\"not bound\"}, {\"code\":1,\"message\":\"no such app\"}]", calls.toString());
		assertEquals(0, ExMobMAMEngine.getAppInfos(context).size());
		ExMobMAMEngine.setSettingInfo("{\"push\":true}", context);
		assertEquals("{\"push\":true}", String.valueOf(ExMobMAMEngine.getSettingInfo()));
		// invoke goes through the M+ bridge to the host's bridge, whose answer reaches the function
		assertEquals(0, ExMobMAMEngine.invoke("{\"method\":\"test\",\"param\":{\"incomeMessage\":\"hi\"}}", page, context));
		assertEquals("hi", new NativeJson(calls.get(5)).get("incomeMessage"));
		assertEquals(context.getPackageName(), ExMobMAMEngine.getClientId());
		assertEquals("files/exmobi/", ExMobMAMEngine.getFileRoot(context));

		// One file under apps and one under data/imagecache are created, so cleanExmobiData has a
		// file in each place to remove.
		File app = new File(Storage.getRootDir() + "apps/x/config.xml");
		File image = new File(Storage.getRootDir() + "data/imagecache/a.png");
		for (File f : new File[] { app, image }) {
			f.getParentFile().mkdirs();
			f.createNewFile();
		}
		ExMobMAMEngine.cleanExmobiData();
		assertFalse(app.exists());
		assertFalse(image.exists());

		// the reminder page closes the page on top of the stack
		PageData top = new PageData();
		// A page is pushed first so there is one to close, and the size is read after the push.
		ViewStack.getInstance().insert(0, top, context);
		int size = ViewStack.getInstance().size();
		ExMobMAMEngine.closeRemindUndo();
		assertEquals(size - 1, ViewStack.getInstance().size());
	}
}
