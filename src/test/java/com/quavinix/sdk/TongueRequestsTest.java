/*
 * Runs the partner SDK's tongue-analysis calls against the in-process server that AppHost starts
 * and checks the JSON each callback hands back. Every callback pushes its string into a one-slot
 * queue, and the test blocks on that queue for up to twenty seconds, so each answer must be taken
 * before the next request. analyse uploads a picture first because the question list and
 * tongue-type calls need an analysis id, and the count test needs one analysis to exist.
 */
package com.quavinix.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.quavinix.sdk.common.JsonUtil;
import com.quavinix.sdk.common.TongueRequests;
import com.quavinix.sdk.wmwtongue.TongueInfo;
import com.seldevik.app.AppHost;

import org.junit.Test;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

/** The partner calls of TongueRequests (and TongueInfo) through the stand-in, as OnRunFinish receives them. */
public class TongueRequestsTest extends AppHost {
	/**
	 * Capacity one: add throws IllegalStateException if a second answer arrives before the first
	 * is taken.
	 */
	private final BlockingQueue<String> results = new ArrayBlockingQueue<>(1);

	private String result() throws Exception {
		String s = results.poll(20, TimeUnit.SECONDS);
		return JsonUtil.getResult(s);
	}

	private String analyse() throws Exception {
		File img = File.createTempFile("tongue", ".jpg");
		try (FileOutputStream out = new FileOutputStream(img)) {
			out.write(new byte[] {(byte) 0xFF, (byte) 0xD8, 1, 2, 3});
		}
		String outline = "[{\"xAxis\":10,\"yAxis\":20,\"index\":1},{\"xAxis\":30,\"yAxis\":40,\"index\":2}]";
		// The callback puts the request code in front of the answer, so the assertion below can
		// check that code 7 came back with a successful reply.
		TongueRequests.uploadSkinPic(7, "app1", "secret", "1", img.getPath(), "", outline, (code, r) -> results.add(code + r));
		String ret = results.poll(20, TimeUnit.SECONDS);
		assertTrue(ret, ret.startsWith("7") && JsonUtil.isSuccess(ret.substring(1)));
		// Returns the analyseId field of the result, which the other calls take as their id.
		return JsonUtil.getJsonString(JsonUtil.getResult(ret.substring(1)), "analyseId");
	}

	@Test
	public void preAnalyseCountsTheAppsAnalyses() throws Exception {
		TongueRequests.preAnalyse(1, "app1", "secret", (code, r) -> results.add(r));
		assertEquals("0", JsonUtil.getJsonString(result(), "analyseCount"));
		analyse();
		TongueRequests.preAnalyse(1, "app1", "secret", (code, r) -> results.add(r));
		assertEquals("1", JsonUtil.getJsonString(result(), "analyseCount"));
	}

	@Test
	public void questionListIsServedForAnAnalysis() throws Exception {
		String id = analyse();
		TongueRequests.questionList(2, "app1", "secret", id, (code, r) -> results.add(r));
		String list = JsonUtil.getJsonString(result(), "questionList");
		assertEquals(7, new org.json.JSONArray(list).length());
	}

	@Test
	public void tongueTypeFollowsTheAnswers() throws Exception {
		String id = analyse();
		TongueInfo.getTongueInfo(3, "app1", "secret", id,
				"[{\"questionId\":2,\"answerScore\":5},{\"questionId\":1,\"answerScore\":1}]", (code, r) -> results.add(r));
		assertEquals("阳虚质", JsonUtil.getJsonString(result(), "tongueType"));
	}

	@Test
	public void anUnknownAnalysisIsAnError() throws Exception {
		TongueRequests.questionList(2, "app1", "secret", "999", (code, r) -> results.add(r));
		// The whole answer is checked here, as in analyse, rather than the result part that
		// result() extracts.
		assertFalse(JsonUtil.isSuccess(results.poll(20, TimeUnit.SECONDS)));
	}
}
