// Stand-in for Minecraft's SoundEvents: the sounds the mod plays.
package net.minecraft.sounds;

import net.minecraft.core.Holder;

public final class SoundEvents {
    /**
     * These holders are direct, not registry references as in vanilla.
     */
    public static final Holder<SoundEvent> NOTE_BLOCK_BASS = Holder.direct(new SoundEvent("minecraft:block.note_block.bass"));
    public static final Holder<SoundEvent> NOTE_BLOCK_CHIME = Holder.direct(new SoundEvent("minecraft:block.note_block.chime"));
    public static final Holder<SoundEvent> UI_BUTTON_CLICK = Holder.direct(new SoundEvent("minecraft:ui.button.click"));
    public static final SoundEvent ENDERMAN_TELEPORT = new SoundEvent("minecraft:entity.enderman.teleport");

    private SoundEvents() {
    }
}
