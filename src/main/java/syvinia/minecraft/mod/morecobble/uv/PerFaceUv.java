/*
 * Hooks GeoModelFactory into Cobblemon's varying model repository for the .geo.json suffix, so
 * models from that repository get per-face or fractional UV handling.
 */
package syvinia.minecraft.mod.morecobble.uv;

import com.cobblemon.mod.common.client.render.models.blockbench.repository.VaryingModelRepository;
import com.mojang.logging.LogUtils;

import org.slf4j.Logger;

/**
 * Morecobble 的 UV 入口：向 {@link VaryingModelRepository} 注册 {@code .geo.json} 工厂，解析后重写
 * 或平移 UV。{@link #register()} 只生效一次。
 */
public final class PerFaceUv {
    private static final Logger LOGGER = LogUtils.getLogger();
    private static boolean registered = false;

    private PerFaceUv() {
    }

    public static void register() {
        // Later calls return here, so the factory is registered at most once per run.
        if (registered) return;
        registered = true;
        VaryingModelRepository.INSTANCE.registerFactory(".geo.json", new GeoModelFactory());
        LOGGER.info("[Morecobble] Registered per-face/decimal UV .geo.json factory");
    }
}
