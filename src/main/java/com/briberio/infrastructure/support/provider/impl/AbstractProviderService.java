/*
 * Keeps registered providers in a concurrent map keyed by each provider's order value. Registering
 * and removing both validate the argument first, and removing also requires that order to be
 * present.
 */
package com.briberio.infrastructure.support.provider.impl;

import com.briberio.infrastructure.support.provider.Provider;
import com.briberio.infrastructure.support.provider.ProviderService;

import java.security.InvalidParameterException;
import java.util.Collection;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public abstract class AbstractProviderService<T extends Provider>  implements ProviderService<T> {
    /**
     * Keyed by getOrder(), so two providers that share an order cannot both be registered.
     */
    protected Map<Integer, T> providerMap = new ConcurrentHashMap<>();

    @Override
    public Collection<T> getProviders() {
        // A live view of the map's values, in no guaranteed order.
        return this.providerMap.values();
    }

    @Override
    public void registerProvider(T provider) {
        this.checkProvider(provider, false);
        // Replaces any provider already registered under the same order.
        this.providerMap.put(provider.getOrder(), provider);
    }

    public void removeProvider(T provider){
        this.checkProvider(provider,true);

        // Removes by order, so whichever provider holds that order is dropped, even if it is a
        // different instance.
        this.providerMap.remove(provider.getOrder());
    }

    /**
     * A null provider always fails. With checkExists, an unregistered order fails too.
     */
    private void checkProvider(Provider provider,boolean checkExists){
        if (provider == null){
            throw new InvalidParameterException("provider 不能为空！");
        }

        if (checkExists && !this.providerMap.containsKey(provider.getOrder())){
            throw new IllegalStateException("order ："+provider.getOrder()+"不存在！");
        }

    }

}
