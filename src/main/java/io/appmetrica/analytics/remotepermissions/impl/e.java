/*
 * A permission strategy over an allow set that can be replaced: a swaps in a new set, and
 * forbidUsePermission forbids any name not in the current set; both calls synchronize on the
 * instance.
 */
package io.appmetrica.analytics.remotepermissions.impl;

import io.appmetrica.analytics.coreapi.internal.permission.PermissionStrategy;

import java.util.Set;

import kotlin.collections.SetsKt;

public final class e implements PermissionStrategy {

    public Set a = SetsKt.b();

    public final synchronized void a(final Set<String> permissions) {
        this.a = permissions;
    }

    @Override
    public final synchronized boolean forbidUsePermission(final String name) {
        return !a.contains(name);
    }
}
