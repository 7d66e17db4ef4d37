/*
 * Checks that OCSBI download events reach the BIHandler installed on the BIIntruder singleton: an
 * event sent before any handler is lost, and installing null keeps the earlier handler.
 */
package com.quavivik.framework.bi;

import static org.junit.Assert.assertEquals;

import com.quavivik.OCSBI;
import com.quavivik.ocs.download.OCSDownloadInfo;

import org.junit.Test;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class BIIntruderTest {

	@Test
	public void downloadEventsGoToTheInstalledHandlerOnly() {
		OCSDownloadInfo info = new OCSDownloadInfo();
		info.setLessonId(7);
		// nothing installed yet: dropped
		OCSBI.catResumeDownloadEvent(info);

		final List<String> events = new ArrayList<String>();
		// A dynamic proxy implements the handler and records the method name, the second argument
		// and the lesson id from the third argument's map, so each expected string reads as
		// method, event and lesson 7.
		BIHandler handler = (BIHandler) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] { BIHandler.class }, (proxy, method, args) -> {
					events.add(method.getName() + " " + args[1] + " " + ((Map<?, ?>) args[2]).get(OCSBI.LABEL_ID_OCS_LESSON_ID));
					return null;
				});
		BIIntruder.instance().setHandler(handler);
		OCSBI.catResumeUnzipEvent(info);
		// a null handler is ignored: the installed one stays
		BIIntruder.instance().setHandler(null);
		OCSBI.catResumeDecodeEvent(info);

		List<String> expected = new ArrayList<String>();
		expected.add("onEvent ocs_resume_unzip 7");
		expected.add("onEvent ocs_resume_decode 7");
		assertEquals(expected, events);
	}
}
