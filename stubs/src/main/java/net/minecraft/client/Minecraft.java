// Stand-in of Minecraft's client: the level, the camera, the resource and texture managers, and the
// queue of work for the client thread, run at the start of each tick.
package net.minecraft.client;

import java.util.ArrayDeque;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.Executor;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.texture.TextureManager;
import net.minecraft.server.packs.resources.MultiPackResourceManager;
import net.minecraft.server.packs.resources.ResourceManager;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.common.NeoForge;

public class Minecraft implements Executor {
    private static final Minecraft INSTANCE = new Minecraft();

    public ClientLevel level;
    public final GameRenderer gameRenderer = new GameRenderer();
    private ResourceManager resourceManager = new MultiPackResourceManager(List.of());
    private final TextureManager textureManager = new TextureManager();
    private final Queue<Runnable> tasks = new ArrayDeque<>();

    public static Minecraft getInstance() {
        return INSTANCE;
    }

    public ResourceManager getResourceManager() { return resourceManager; }
    public void setResourceManager(ResourceManager resourceManager) { this.resourceManager = resourceManager; }
    public TextureManager getTextureManager() { return textureManager; }

    /** Queues work for the client thread. */
    @Override
    public void execute(Runnable task) {
        tasks.add(task);
    }

    public void runAllTasks() {
        Runnable task;
        while ((task = tasks.poll()) != null) task.run();
    }

    /** One client tick: queued work, then the level's clock, then ClientTickEvent.Post. */
    public void tick() {
        runAllTasks();
        if (level != null) level.tickTime();
        NeoForge.EVENT_BUS.post(new ClientTickEvent.Post());
    }
}
