package com.quavivik.framework.bi;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

public class BIIntruderTest {

	@Test
	public void eventsGoToTheInstalledHandlerOnly() {
		HashMap<String, String> labels = new HashMap<String, String>();
		labels.put("ocs_lesson_id", "7");
		// nothing installed yet: dropped
		BIIntruder.instance().onEvent(null, "ocs_download", labels);

		final List<String> calls = new ArrayList<String>();
		BIHandler handler = (BIHandler) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] { BIHandler.class }, (proxy, method, args) -> {
					calls.add(method.getName() + Arrays.asList(args));
					return null;
				});
		BIIntruder.instance().setHandler(handler);
		BIIntruder.instance().onEvent(null, "ocs_unzip", labels);
		BIIntruder.instance().setHandler(null);
		BIIntruder.instance().onEvent(null, "ocs_decode", labels);

		assertEquals(Arrays.asList("onEvent[null, ocs_unzip, {ocs_lesson_id=7}]", "onEvent[null, ocs_decode, {ocs_lesson_id=7}]"), calls);
	}
}
