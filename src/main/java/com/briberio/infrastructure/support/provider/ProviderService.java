/*
 * Registry contract for providers of one type: list them, add one, remove one.
 */
package com.briberio.infrastructure.support.provider;

import java.util.Collection;

public interface ProviderService<T extends Provider> {

    Collection<T> getProviders();

    void registerProvider(T provider);

    void removeProvider(T provider);

}
