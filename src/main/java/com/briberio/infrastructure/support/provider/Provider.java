/*
 * Pluggable provider contract: an order key, a name, an enabled flag and a support test.
 */
package com.briberio.infrastructure.support.provider;

public interface Provider {

    int getOrder();

    String getName();

    boolean isSupport(Object targetObj);

    boolean isEnabled();

}
