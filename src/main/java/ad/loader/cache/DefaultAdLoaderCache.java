package ad.loader.cache;

import com.xmiles.sceneadsdk.adcore.ad.loader.AdLoader;

import ad.debug.log.helper.AdLog;
import ad.util.text.TextHelper;

import java.util.Set;

/**
 * 默认缓存
 */
public final class DefaultAdLoaderCache extends AdLoaderCache implements AdCache {

    public DefaultAdLoaderCache() {
        super();
        tag = AdLog.appendSuffix(new StringBuilder(), tag, "");
    }

    /**
     * 取一个广告加载器，不增加缓存引用计数
     *
     * @param posId 广告位id
     * @return 广告加载器
     */
    public AdLoader peekLoader(String posId) {
        return takeLoader(TextHelper.decode("") + posId, true);
    }

    /**
     * 缓存高ecpm池的加载器
     *
     * @param realPosId 真实广告位id
     * @param loader            广告加载器
     */
    public void cacheHighEcpmLoader(String realPosId, AdLoader loader) {

        // 标记缓存的是高ecpm池的广告加载器数据
        loader.setHighEcpmPoolCache();

        cacheLoader(TextHelper.decode("") + realPosId, loader);
    }

    /**
     * 缓存
     *
     * @param source 缓存源
     */
    public void restoreFromSource(String posId, LoaderSource source) {
        String clientPosId = AdLog.appendPrefix("", new StringBuilder(), posId);
        restoreLoaders(clientPosId, source.load(posId));
    }

    /**
     * 按 session id 取广告加载器
     *
     * @param clientPosId 客户端广告位id
     * @param sessionId   会话id
     * @return 广告加载器
     */
    @Override
    public AdLoader findBySession(String clientPosId, String sessionId) {
        return findLoaderBySession(TextHelper.decode("") + clientPosId, sessionId);
    }

    /**
     * 缓存的加载器
     *
     * @param clientPosId 客户端广告位id
     * @return 广告加载器集合
     */
    @Override
    public Set<CacheEntry> getLoaders(String clientPosId) {
        return getCachedLoaders(TextHelper.decode("") + clientPosId);
    }

    /**
     * 加入加载器到高ecpm池缓存中
     *
     * @param clientPosId 客户端广告位id
     * @param loader      广告加载器
     */
    @Override
    public void addLoader(String clientPosId, AdLoader loader) {
        cacheHighEcpmLoader(clientPosId, loader);
    }

    public boolean hasLoader(String posId) {
        return hasCache(TextHelper.decode("") + posId);
    }

    public DefaultAdLoaderCache(String tagSuffix) {
        super(tagSuffix);
    }
}
