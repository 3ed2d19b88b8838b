// Stand-in for NeoForge's FMLClientSetupEvent (posted on clients only).
package net.neoforged.fml.event.lifecycle;

import net.neoforged.bus.api.Event;

public class FMLClientSetupEvent extends Event {
}
