package com.zendanor.ebindia.android;

import org.junit.rules.ExternalResource;

/**
 * The device's VM name for a test class ({@code @ClassRule}): Retrofit hands its callbacks to the
 * main thread when it sees the device's VM. The JVM's own name comes back after the class.
 */
public class OnDalvik extends ExternalResource {

    private String vm;

    @Override
    protected void before() {
        vm = System.setProperty("java.vm.name", "Dalvik");
    }

    @Override
    protected void after() {
        System.setProperty("java.vm.name", vm);
    }
}
