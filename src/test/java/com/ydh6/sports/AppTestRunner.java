/*
 * Runs each test under Robolectric, but leaves the stubserver package to the normal class loader
 * instead of each sandbox's instrumenting one, so StubServer's static state exists once for every
 * test class.
 */
package com.ydh6.sports;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

/**
 * Robolectric's runner, with the stub server kept out of the sandboxes: every test class then
 * talks to one server, whatever sandbox it runs in.
 */
public class AppTestRunner extends RobolectricTestRunner {

	public AppTestRunner(Class<?> testClass) throws InitializationError {
		super(testClass);
	}

	@Override
	protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
		return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
				.doNotAcquirePackage("stubserver").build();
	}
}
