// Stand-in for the host platform (not the real one): entity metadata read from the classpath file
// metadata/<entity>.json (Jackson), cached. Without a file the entity has no declared fields and a
// table of its own name. File: {"table": "...", "fields": {"key": {"type": "basedata", "entity":
// "bos_org", "caption": "..."}, "entry": {"type": "entry", "fields": {...}}}}
package kd.bos.entity;

import java.io.IOException;
import java.io.InputStream;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;

public class EntityMetadataCache {
    private static final Map<String, MainEntityType> CACHE = new ConcurrentHashMap<>();

    public static MainEntityType getDataEntityType(String name) {
        return CACHE.computeIfAbsent(name, EntityMetadataCache::read);
    }

    private static MainEntityType read(String name) {
        try (InputStream in = EntityMetadataCache.class.getClassLoader().getResourceAsStream("metadata/" + name + ".json")) {
            if (in == null) {
                return new MainEntityType(name, name, new DataEntityPropertyCollection());
            }
            JsonNode root = new ObjectMapper().readTree(in);
            return new MainEntityType(name, root.path("table").asText(name), fields(root.path("fields")));
        } catch (IOException e) {
            throw new IllegalStateException("metadata of " + name + " unreadable", e);
        }
    }

    private static DataEntityPropertyCollection fields(JsonNode node) {
        DataEntityPropertyCollection props = new DataEntityPropertyCollection();
        for (Map.Entry<String, JsonNode> f : node.properties()) {
            JsonNode d = f.getValue();
            String kind = d.path("type").asText("text");
            LocaleString caption = d.hasNonNull("caption") ? new LocaleString(d.get("caption").asText()) : null;
            EntityType item = "entry".equals(kind) ? new EntityType(f.getKey(), fields(d.path("fields"))) : null;
            props.add(new EntityType.Field(f.getKey(), caption, kind, d.path("entity").asText(null), item));
        }
        return props;
    }
}
