// Stand-in for NeoForge's AttachmentHolder: the data map behind IAttachmentHolder (Entity extends it).
package net.neoforged.neoforge.attachment;

import java.util.IdentityHashMap;
import java.util.Map;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.mojang.serialization.JsonOps;

import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.registries.NeoForgeRegistries;

public abstract class AttachmentHolder implements IAttachmentHolder {
    private final Map<AttachmentType<?>, Object> attachments = new IdentityHashMap<>();

    @SuppressWarnings("unchecked")
    @Override
    public <T> T getData(AttachmentType<T> type) {
        return (T) attachments.computeIfAbsent(type, t -> type.createDefault(this));
    }

    /**
     * Null data is stored here, unlike NeoForge, whose setData rejects null.
     */
    @SuppressWarnings("unchecked")
    @Override
    public <T> T setData(AttachmentType<T> type, T data) { return (T) attachments.put(type, data); }

    // Host: the holder's saved attachments ({"modid:type": value} through each registered type's codec), as a save writes them.
    public JsonObject serializeAttachments() {
        JsonObject out = new JsonObject();
        attachments.forEach((type, value) -> {
            ResourceLocation key = NeoForgeRegistries.ATTACHMENT_TYPES.getKey(type);
            if (key != null && type.codec() != null) out.add(key.toString(), encode(type, value));
        });
        return out;
    }

    // Host: restores attachments written by serializeAttachments, as a load reads them.
    public void deserializeAttachments(JsonObject saved) {
        for (Map.Entry<String, JsonElement> e : saved.entrySet()) {
            AttachmentType<?> type = NeoForgeRegistries.ATTACHMENT_TYPES.get(ResourceLocation.parse(e.getKey()));
            if (type != null && type.codec() != null) attachments.put(type, type.codec().parse(JsonOps.INSTANCE, e.getValue()).getOrThrow());
        }
    }

    @SuppressWarnings("unchecked")
    private static <T> JsonElement encode(AttachmentType<T> type, Object value) {
        return type.codec().encodeStart(JsonOps.INSTANCE, (T) value).getOrThrow();
    }
}
