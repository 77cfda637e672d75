/*
 * Supplies the runner for the test classes: Robolectric's usual sandbox, except that classes under
 * org.apache.http. and stubserver. are left to the ordinary class loader instead of being
 * instrumented.
 */
package com.brironix;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

/** The one runner of every test: the sandbox takes org.apache.http.* from httpclient, not from android-all. */
public class AppTestRunner extends RobolectricTestRunner {
    public AppTestRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
    }

    @Override
    protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
        // Starts from the superclass's configuration, so everything else about the sandbox stays
        // as Robolectric sets it.
        return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
                .doNotAcquirePackage("org.apache.http.")
                .doNotAcquirePackage("stubserver.")
                .build();
    }
}
