/*
 * Runs each test class under Robolectric with the replacement web service started first, and keeps
 * the service's classes outside the sandbox so that the tests share one server.
 */
package com.info.familyplug;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

import server.TestServer;

/** Robolectric with the replacement web service running before the app is made. */
public class AppTestRunner extends RobolectricTestRunner {

	public AppTestRunner(Class<?> testClass) throws InitializationError {
		super(testClass);
		System.out.println("Replacement web service at " + TestServer.INSTANCE.url());
	}

	@Override
	protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
		// Classes under server. are loaded by the ordinary class loader instead of Robolectric's,
		// so TestServer.INSTANCE is not created again for each sandbox.
		return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
				.doNotAcquirePackage("server.").build();
	}
}
