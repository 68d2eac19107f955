// Stand-in for Forge's networking, written from the mod's calls; not the real loader.
package net.minecraftforge.event.network;

import net.minecraft.server.level.ServerPlayer;

import java.util.function.Consumer;

public final class CustomPayloadEvent {
    private CustomPayloadEvent() {
    }

    /**
     * Where a packet arrived: its sender on the server (null on the client) and the receiving side's
     * main thread, which enqueueWork hands work to.
     */
    public static final class Context {
        private final ServerPlayer sender;
        private final Consumer<Runnable> mainThread;

        public Context(ServerPlayer sender, Consumer<Runnable> mainThread) {
            this.sender = sender;
            this.mainThread = mainThread;
        }

        public ServerPlayer getSender() {
            return sender;
        }

        public void enqueueWork(Runnable work) {
            mainThread.accept(work);
        }

        /**
         * Ignored here; Forge records whether the packet was handled.
         */
        public void setPacketHandled(boolean handled) {
        }
    }
}
