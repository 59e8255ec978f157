/*
 * Exercises AbstractProviderService through an empty anonymous subclass, with providers that
 * differ only in their order. Registering under a taken order replaces the earlier provider, and
 * removal goes by order. Removing an unknown order throws IllegalStateException, and registering
 * null throws InvalidParameterException.
 */
package com.briberio.infrastructure.support.provider.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.briberio.infrastructure.support.provider.Provider;

import java.security.InvalidParameterException;
import java.util.ArrayList;
import java.util.Collections;

import org.junit.Test;

public class AbstractProviderServiceTest {

    /**
     * Always supports and always enabled, so its order is the only thing that sets providers
     * apart.
     */
    private static class OrderedProvider implements Provider {
        private final int order;

        OrderedProvider(int order) {
            this.order = order;
        }

        public int getOrder() {
            return order;
        }

        public String getName() {
            return "provider " + order;
        }

        public boolean isSupport(Object targetObj) {
            return true;
        }

        public boolean isEnabled() {
            return true;
        }
    }

    /**
     * JUnit builds a new test instance per test method, so each test starts with an empty service.
     */
    private final AbstractProviderService<Provider> service = new AbstractProviderService<Provider>() {
    };

    @Test
    public void providerWithATakenOrderReplacesTheEarlierOneAndRemovalFreesIt() {
        OrderedProvider later = new OrderedProvider(1);
        service.registerProvider(new OrderedProvider(1));
        service.registerProvider(later);

        // Copied into an ArrayList so list equality applies whatever collection getProviders
        // returns.
        assertEquals(Collections.singletonList(later), new ArrayList<>(service.getProviders()));
        // A new object with order 1 still removes "later", which shows removal matches by order,
        // not identity.
        service.removeProvider(new OrderedProvider(1));
        assertTrue(service.getProviders().isEmpty());
    }

    @Test(expected = IllegalStateException.class)
    public void removingAnUnknownOrderThrows() {
        service.removeProvider(new OrderedProvider(2));
    }

    @Test(expected = InvalidParameterException.class)
    public void nullProviderThrows() {
        service.registerProvider(null);
    }
}
