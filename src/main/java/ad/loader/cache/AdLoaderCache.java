/*
 * Keeps cached ad loaders in a sorted concurrent set for each client position id, each entry
 * stamped with elapsed realtime when it is added. cacheLoader turns away loaders that cannot be
 * cached or have already been shown, marks them by their worker's mode, stores a slimmed copy and
 * renumbers impression order across the set. takeLoader returns the first live entry in set order
 * without removing it, discarding expired or shown entries on the way. hasCache also prunes, while
 * findLoaderBySession only skips stale entries. restoreLoaders merges an outside set back in and
 * empties it, and CacheRegistry holds the shared instances.
 */
package ad.loader.cache;

import android.os.SystemClock;

import com.xmiles.sceneadsdk.adcore.ad.loader.AdLoader;
import com.xmiles.sceneadsdk.adcore.core.AdWorker;
import com.xmiles.sceneadsdk.base.utils.log.LogUtils;

import ad.debug.log.helper.AdLog;
import ad.loader.debug.DebugConfig;
import ad.util.text.TextHelper;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentSkipListSet;

/**
 * ad loader的缓存工具类
 */

public abstract class AdLoaderCache {
    /**
     * Used as the log tag by every logging call here; the suffix constructor builds on this
     * initial value.
     */
    public String tag = TextHelper.decode("");

    /**
     * key: 客户端广告位id
     * value: 缓存的广告加载器的有序集合
     */
    public final Map<String, ConcurrentSkipListSet<CacheEntry>> loaderSets = new ConcurrentHashMap<>();

    public AdLoaderCache() {
    }

    /**
     * 缓存加载器<br>
     * 缓存前会调用 {@link AdLoader#toCache()} 生成用于缓存的加载器
     *
     * @param clientPosId 客户端广告位id
     * @param loader      广告加载器
     * @see AdLoader#isSupportCache() 只有支持缓存的加载器才会被缓存
     */
    public void cacheLoader(String clientPosId, AdLoader loader) {
        // Only loader is guarded; clientPosId must not be null, because
        // ConcurrentHashMap.containsKey throws NullPointerException on a null key.
        if (loader == null) {
            return;
        }

        // 不支持缓存的直接不给缓存了
        if (!loader.isSupportCache()) {
            // Debug-only trace; the worker key falls back to an empty string when the loader has
            // no target worker.
            if (DebugConfig.isEnabled()) {
                String positionId = loader.getPositionId();
                String adWorker = loader.getTargetWorker() != null ? loader.getTargetWorker().getNormalCacheKey() : "";
                AdLog.log(new StringBuilder().append(TextHelper.decode("")).append(clientPosId)
                        .append(TextHelper.decode("")).append(positionId).append(TextHelper.decode("")), adWorker, "", tag);
            }
            return;
        }

        // 已经发生曝光则不缓存
        if (loader.isHasTransferShow()) {
            if (DebugConfig.isEnabled()) {
                String positionId = loader.getPositionId();
                String adWorker = loader.getTargetWorker() != null ? loader.getTargetWorker().getNormalCacheKey() : "";
                AdLog.log(new StringBuilder().append(TextHelper.decode("")).append(clientPosId)
                        .append(TextHelper.decode("")).append(positionId).append(TextHelper.decode("")), adWorker, "", tag);
            }
            return;
        }

        // 根据worker的模式标记加载器
        AdWorker adWorker = loader.getTargetWorker();
        if (adWorker != null) {
            // The VAd pos id marking wins: if a worker reports both a VAd mode and the high ecpm
            // pool mode, only setVADPosIdRequest is called.
            if (adWorker.isFillVAdPosIdCacheMode() || adWorker.isLoadVAdPosIdHostRequest()) {
                loader.setVADPosIdRequest();
            } else if (adWorker.isFillHighEcpmPoolMode()) {
                loader.setHighEcpmPoolCache();
            }
        }

        // 缓存瘦身
        AdLoader cachedLoader = loader.toCache();

        // 缓存
        ConcurrentSkipListSet<CacheEntry> loaders;
        if (loaderSets.containsKey(clientPosId)) {
            loaders = loaderSets.get(clientPosId);
            // ConcurrentHashMap stores no null values, so null here means the key was removed
            // after containsKey; the new set is put back into the map further down.
            if (loaders == null) {
                loaders = new ConcurrentSkipListSet<>();
            }
        } else {
            loaders = new ConcurrentSkipListSet<>();
            loaderSets.put(clientPosId, loaders);
        }
        // Elapsed realtime keeps counting through sleep and ignores wall-clock changes, so expiry
        // checks in CacheEntry cannot be moved by the user changing the time. An entry that
        // CacheEntry's ordering treats as equal to an existing one is not added.
        loaders.add(new CacheEntry(cachedLoader, SystemClock.elapsedRealtime()));

        // 按集合顺序重置每个加载器的曝光顺序值
        int order = 0;
        // Numbering starts at 1 only for a normal-mode worker whose original loader already has a
        // succeeded loader. Example: three entries give orders 1, 2, 3 in that case and 0, 1, 2
        // otherwise.
        if (adWorker != null && adWorker.isNormalMode() && loader.getSucceedLoader() != null) {
            order = 1;
        }
        // Every entry is renumbered in sorted order on each insert, so adding one loader can shift
        // the order values of loaders already cached.
        for (CacheEntry loaderCacheEntry : loaders) {
            loaderCacheEntry.loader.setImpressionOrder(order);
            ++order;
        }

        if (DebugConfig.isEnabled()) {
            String positionId = cachedLoader.getPositionId();
            String adWorker2 = cachedLoader.getTargetWorker() != null ? cachedLoader.getTargetWorker().getNormalCacheKey() : "";
            AdLog.log(new StringBuilder().append(TextHelper.decode("")).append(clientPosId)
                    .append(TextHelper.decode("")).append(positionId).append(TextHelper.decode("")), adWorker2, "", tag);
        }
        // Makes sure the set is in the map, which also covers the case where a fresh set was
        // created above without being put.
        loaderSets.put(clientPosId, loaders);

        if (DebugConfig.isEnabled()) {
            LogUtils.logi(tag, TextHelper.decode("") + clientPosId + TextHelper.decode("") + loaders.toString());
        }
    }

    /**
     * 是否有客户端广告位id对应的加载器缓存
     *
     * @param clientPosId 客户端广告位id
     * @return true: 有缓存
     */
    public boolean hasCache(String clientPosId) {
        // Needed because ConcurrentHashMap rejects a null key.
        if (clientPosId == null) {
            return false;
        }
        if (loaderSets.containsKey(clientPosId)) {
            ConcurrentSkipListSet<CacheEntry> entries = loaderSets.get(clientPosId);
            // Checking for a cache also has the side effect of dropping expired and already shown
            // entries from the set.
            removeExpired(entries);
            return entries != null && !entries.isEmpty();
        } else {
            return false;
        }
    }

    /**
     * 从缓存中删除输入的加载器
     *
     * @param clientPosId 客户端广告位id
     * @param loader      广告加载器
     */
    public void removeLoader(String clientPosId, AdLoader loader) {
        // Null guard for the same null-key reason as in hasCache; a null loader, however, would
        // fail at getPositionId after a successful removal.
        if (clientPosId == null) {
            return;
        }
        if (loaderSets.containsKey(clientPosId)) {
            ConcurrentSkipListSet<CacheEntry> entries = loaderSets.get(clientPosId);
            if (!entries.isEmpty()) {
                // ConcurrentSkipListSet matches elements by comparison, not equals, so whether
                // this probe finds the stored entry depends on how CacheEntry compares entries.
                CacheEntry temp = new CacheEntry(loader, SystemClock.elapsedRealtime());
                boolean hasRemove = entries.remove(temp);
                // Unlike most traces here, this one is written whenever something was removed,
                // even when debug mode is off.
                if (hasRemove) {
                    String positionId = loader.getPositionId(); // 广告位id
                    String adWorker2 = loader.getTargetWorker() == null ? "" : loader.getTargetWorker().getNormalCacheKey();
                    AdLog.log(new StringBuilder().append(TextHelper.decode("")).append(clientPosId)
                            .append(TextHelper.decode("")).append(positionId).append(TextHelper.decode("")), adWorker2, "", tag);
                }

                if (DebugConfig.isEnabled()) {
                    LogUtils.logi(tag, TextHelper.decode("") + clientPosId + TextHelper.decode("") + entries.toString());
                }
            }
        }
    }

    /**
     * 从集合中删除过期或已发生展示的加载器
     */
    public void removeExpired(ConcurrentSkipListSet<CacheEntry> loaderSets) {
        // The parameter shadows the field of the same name, so only the set passed in is pruned.
        if (loaderSets == null) {
            return;
        }
        // Iterators of ConcurrentSkipListSet are weakly consistent, so removing entries inside
        // this loop does not throw ConcurrentModificationException.
        for (CacheEntry cacheEntry : loaderSets) {
            // remove expired
            if (cacheEntry.isExpired()) {
                loaderSets.remove(cacheEntry);
            } else if (cacheEntry.loader.isHasTransferShow()) {
                // 已经发生展示的也移除
                loaderSets.remove(cacheEntry);
            }
        }
    }

    /**
     * 获取客户端广告位id对应的缓存集合
     *
     * @param clientPosId 客户端广告位id
     * @return 广告加载器的缓存序列
     */
    public Set<CacheEntry> getCachedLoaders(String clientPosId) {
        // Returns the live set rather than a copy, with no pruning, so callers may see expired or
        // shown entries and any change they make alters the cache.
        if (clientPosId == null) {
            return null;
        }
        if (!loaderSets.containsKey(clientPosId)) {
            return null;
        }
        return loaderSets.get(clientPosId);
    }

    /**
     * 获取一个广告加载器，preview为false时增加该加载器的缓存引用计数，为true时不增加
     *
     * @param clientPosId 客户端广告位id
     * @param preview     是否为预览（不增加缓存引用计数）
     * @return 广告加载器
     */
    public AdLoader takeLoader(String clientPosId, boolean preview) {
        AdLoader loader;
        // No null guard: a null clientPosId makes containsKey throw.
        if (!loaderSets.containsKey(clientPosId)) {
            loader = null;
        } else {
            ConcurrentSkipListSet<CacheEntry> entries = loaderSets.get(clientPosId);
            if (entries == null || entries.isEmpty()) {
                loader = null;
            } else {
                // Prunes first so that first() usually lands on a live entry; the checks below
                // still cover an entry that expires or gets shown after this pass.
                removeExpired(entries);
                if (entries.isEmpty()) {
                    loader = null;
                } else {

                    // 取排序集合中的第一个
                    CacheEntry temp = entries.first();
                    // The chosen loader stays in the set, so repeated calls keep returning the
                    // same first entry until it expires, is shown or is removed.
                    loader = temp.loader;

                    // 这里判断一下是否过期，过期则直接删除掉
                    if (temp.isExpired()) {
                        if (DebugConfig.isEnabled()) {
                            String positionId = loader.getPositionId();
                            String worker = loader.getTargetWorker() != null ? loader.getTargetWorker().getNormalCacheKey() : "";
                            if (preview) {
                                AdLog.log(new StringBuilder().append(TextHelper.decode("")).append(clientPosId)
                                        .append(TextHelper.decode("")).append(positionId).append(TextHelper.decode("")), worker, "", tag);
                            } else {
                                AdLog.log(new StringBuilder().append(TextHelper.decode("")).append(clientPosId)
                                        .append(TextHelper.decode("")).append(positionId).append(TextHelper.decode("")), worker, "", tag);
                            }
                        }

                        // 缓存移除，并重新从缓存获取
                        entries.remove(temp);
                        // Each recursive call follows one removal, so the depth is at most the set
                        // size; it ends with null once the set is empty.
                        loader = takeLoader(clientPosId, preview);
                    } else if (loader.isHasTransferShow()) {
                        // 已经发生展示的不再使用
                        if (DebugConfig.isEnabled()) {
                            String positionId = loader.getPositionId();
                            String worker = loader.getTargetWorker() != null ? loader.getTargetWorker().getNormalCacheKey() : "";
                            if (preview) {
                                AdLog.log(new StringBuilder().append(TextHelper.decode("")).append(clientPosId)
                                        .append(TextHelper.decode("")).append(positionId).append(TextHelper.decode("")), worker, "", tag);
                            } else {
                                AdLog.log(new StringBuilder().append(TextHelper.decode("")).append(clientPosId)
                                        .append(TextHelper.decode("")).append(positionId).append(TextHelper.decode("")), worker, "", tag);
                            }
                        }

                        // 缓存移除，并重新从缓存获取
                        entries.remove(temp);
                        loader = takeLoader(clientPosId, preview);
                    } else {
                        if (DebugConfig.isEnabled()) {
                            String positionId = loader.getPositionId();
                            String worker = loader.getTargetWorker() != null ? loader.getTargetWorker().getNormalCacheKey() : "";
                            if (preview) {
                                AdLog.log(new StringBuilder().append(TextHelper.decode("")).append(clientPosId)
                                        .append(TextHelper.decode("")).append(positionId).append(TextHelper.decode("")), worker, "", tag);
                            } else {
                                AdLog.log(new StringBuilder().append(TextHelper.decode("")).append(clientPosId)
                                        .append(TextHelper.decode("")).append(positionId).append(TextHelper.decode("")), worker, "", tag);
                            }
                        }

                        if (DebugConfig.isEnabled()) {
                            LogUtils.logi(tag, TextHelper.decode("") + clientPosId + TextHelper.decode("") + entries.toString());
                        }
                        // getLoader passes false and counts a cache reference, while a preview
                        // does not count one. The pool placement ecpm reset below happens in both
                        // cases.
                        if (!preview) {
                            loader.addCacheQuoteCount();
                        }

                        // 重置缓存池展示位的ecpm
                        loader.getStatisticsAdBean().setAdPoolCachePlacementEcpm(-1.0);
                    }
                }
            }
        }
        return loader;
    }

    /**
     * 按 session id 取广告加载器
     *
     * @param clientPosId 客户端广告位id
     * @param sessionId   sessionId
     * @return 广告加载器
     */
    public AdLoader findLoaderBySession(String clientPosId, String sessionId) {
        AdLoader loader = null;
        // A null sessionId returns null here, but a null clientPosId still reaches containsKey and
        // throws.
        if (sessionId == null) {
            return null;
        }
        if (!loaderSets.containsKey(clientPosId)) {
            return null;
        }
        ConcurrentSkipListSet<CacheEntry> cacheEntries = loaderSets.get(clientPosId);
        if (cacheEntries == null) {
            return null;
        }
        // Scans in set order and returns the first live loader whose session id matches; expired
        // and shown entries are skipped but left in the set.
        for (CacheEntry cacheEntry : cacheEntries) {

            // 过期的不找
            if (cacheEntry.isExpired()) {
                continue;
            }

            AdLoader temp = cacheEntry.loader;
            // Guards entries that hold no loader.
            if (temp == null) {
                continue;
            }

            // 已经发生展示的不找
            if (temp.isHasTransferShow()) {
                continue;
            }

            // 相同session id
            String temSessionId = temp.getSessionId();
            if (sessionId.equals(temSessionId)) {
                loader = temp;
                break;
            }
        }
        return loader;
    }

    /**
     * 取一个广告加载器
     *
     * @param clientPosId 客户端广告位id
     * @return 广告加载器
     */
    public AdLoader getLoader(String clientPosId) {
        // Non-preview take, so each call adds one to the returned loader's cache reference count.
        return takeLoader(clientPosId, false);
    }

    /**
     * 重新加入缓存
     */
    public void restoreLoaders(String clientPosId, Set<CacheEntry> loaders) {
        LogUtils.logi(tag, TextHelper.decode("") + clientPosId + TextHelper.decode(""));
        // Nothing to merge when the incoming set is null or empty; the map is left untouched.
        if (loaders == null || loaders.isEmpty()) {
            LogUtils.logi(tag, TextHelper.decode("") + clientPosId + TextHelper.decode(""));
            return;
        }

        LogUtils.logi(tag, TextHelper.decode("") + clientPosId + TextHelper.decode("") + loaders.toString());
        ConcurrentSkipListSet<CacheEntry> entries = loaderSets.get(clientPosId);
        if (entries == null) {
            entries = new ConcurrentSkipListSet<>();
            loaderSets.put(clientPosId, entries);
        }
        // Restored entries keep their original timestamps, so some may already be expired and will
        // be pruned on the next hasCache or takeLoader. Their impression order is not renumbered
        // here, unlike in cacheLoader.
        entries.addAll(loaders);
        LogUtils.logi(tag, TextHelper.decode("") + clientPosId + TextHelper.decode("") + entries.toString());
        // Clears the caller's set after the merge, so it must be mutable and should not be read
        // afterwards for the moved entries.
        loaders.clear();
        LogUtils.logi(tag, TextHelper.decode("") + clientPosId + TextHelper.decode("") + loaders.toString());
    }

    /**
     * Builds the tag from its initial value plus the given suffix through AdLog.concat.
     */
    public AdLoaderCache(String tagSuffix) {
        tag = AdLog.concat(new StringBuilder(), tag, "", tagSuffix);
    }

    /**
     * 各缓存实例
     */
    public static class CacheRegistry {

        /**
         * Each instance is created once, when CacheRegistry is first initialized, and shared for
         * the life of the process.
         */
        public static final AdCache primaryCache = new DefaultAdLoaderCache();

        public static final SecondaryAdCache secondaryCache = new SecondaryAdCache();

        public static final FallbackAdCache fallbackCache = new MemoryAdCache();
    }
}
