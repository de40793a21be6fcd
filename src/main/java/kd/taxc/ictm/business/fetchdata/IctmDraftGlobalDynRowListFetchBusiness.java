package kd.taxc.ictm.business.fetchdata;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class IctmDraftGlobalDynRowListFetchBusiness {

    /**
     * Ids that count as domestic (China): the bd_country record (id 156, number "156") and the
     * GJDQ-01 business definition entry for China (id 1595684761731489156). Callers compare either kind.
     */
    public static final List<Long> domesticCountryIds = Collections.unmodifiableList(Arrays.asList(156L, 1595684761731489156L));
}
