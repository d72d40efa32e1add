package com.lansalix;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;
import org.robolectric.internal.bytecode.Sandbox;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Method;

/**
 * Robolectric runner for the app: httpclient's org.apache.http classes (not android-all's) and the
 * JNI codec classes, which load libencodejni once per JVM, come from the plain class loader. The device has its
 * id before the Application is created, as a device has it before any app starts.
 */
public class AppTestRunner extends RobolectricTestRunner {
	public AppTestRunner(Class<?> testClass) throws InitializationError {
		super(testClass);
	}

	@Override
	protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
		return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
				.doNotAcquirePackage("org.apache.http.")
				.doNotAcquirePackage("com.lansalix.media.audio.DS2.")
				.doNotAcquirePackage("com.lansalix.media.audio.ADPCM.")
				.build();
	}

	@Override
	protected void beforeTest(Sandbox sandbox, FrameworkMethod method, Method bootstrappedMethod) throws Throwable {
		ReflectionHelpers.callStaticMethod(sandbox.bootstrappedClass(Host.class), "deviceId");
		super.beforeTest(sandbox, method, bootstrappedMethod);
	}
}
