package kd.taxc.ictm.formplugin.constant;

import java.util.Map;

public class RelatedPartyConstant {

    /**
     * Related party type id -> default ID type id for a party registered in China: the business
     * licence of its type. Types 1 and 3 are organisations (ID types 101 and 301 under them); type 2,
     * a natural person, has none.
     */
    public static final Map<Long, Long> TYPEID_IDTYPE_YYZZ_MAP = Map.of(1L, 101L, 3L, 301L);
}
