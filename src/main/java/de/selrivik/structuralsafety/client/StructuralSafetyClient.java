/*
 * Registers a client-only listener on the mod event bus for client setup, and its handler does
 * nothing.
 */
package de.selrivik.structuralsafety.client;

import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.event.lifecycle.FMLClientSetupEvent;

@EventBusSubscriber(modid = "structuralsafety", value = Dist.CLIENT, bus = EventBusSubscriber.Bus.MOD)
public final class StructuralSafetyClient {
    /**
     * Private so the class is never instantiated; the event bus calls the static handler directly.
     */
    private StructuralSafetyClient() {
    }

    @SubscribeEvent
    public static void onClientSetup(FMLClientSetupEvent event) {
        // Nothing to set up on the client.
    }
}
