package pl.wp.ads.api.config;

import core.EidAgentType;
import core.EidSource;
import core.EidUid;
import core.ExtendedId;

import kotlin.jvm.internal.Intrinsics;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * In-memory identity storage for ExtendedIdentityConfig
 */
public final class ExtendedIdentityConfig {
    /**
     * Keyed by EidSource, with ids grouped per source. Insertion order is kept, so eids come out
     * in the order their sources were first added.
     */
    public final LinkedHashMap identities = new LinkedHashMap();

    /**
     * Saves a new extended identity entry to the config.
     * @param source source of the identity, such as an EID identifier
     * @param id user identifier
     * @param agentType type of the user identifier
     * @return current configuration object
     */
    public final ExtendedIdentityConfig addIdentity(String source, String id, AgentType agentType) {
        Intrinsics.checkNotNullParameter(source, "source");
        Intrinsics.checkNotNullParameter(id, "id");
        Intrinsics.checkNotNullParameter(agentType, "agentType");
        LinkedHashMap linkedHashMap = this.identities;
        EidSource eidSource = new EidSource(source);
        Object obj = linkedHashMap.get(eidSource);
        // The first id for a source creates that source's list.
        if (obj == null) {
            obj = new ArrayList();
            linkedHashMap.put(eidSource, obj);
        }
        ((List) obj).add(new EidUid(id, new EidAgentType(agentType.getValue())));
        return this;
    }

    public final List<ExtendedId> getEids$core_release() {
        Set<Map.Entry> entrySet = this.identities.entrySet();
        // One ExtendedId per source; an empty config yields an empty list.
        ArrayList<ExtendedId> arrayList = new ArrayList<>(entrySet.size());
        for (Map.Entry entry : entrySet) {
            arrayList.add(new ExtendedId((EidSource) entry.getKey(), (List) entry.getValue()));
        }
        return arrayList;
    }
}
