/*
 * Static entry points that check their Kotlin non-null arguments and pass the creation of caches
 * and blob loaders to Storages, with no logic of their own.
 */
package cache;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

import storage.BlobLoader;
import storage.Cache;
import storage.Fid;
import storage.Storages;

public abstract class CacheFactory {
    public static final Cache createCache(Fid fid, Function1 fetch) {
        Intrinsics.checkNotNullParameter(fid, "fid");
        Intrinsics.checkNotNullParameter(fetch, "fetch");
        return Storages.createCache(fid, fetch);
    }

    /**
     * The id is a primitive long, so only fetch gets a null check.
     */
    public static final BlobLoader createBlobLoader(long id, Function1 fetch) {
        Intrinsics.checkNotNullParameter(fetch, "fetch");
        return Storages.createBlobLoader(id, fetch);
    }
}
