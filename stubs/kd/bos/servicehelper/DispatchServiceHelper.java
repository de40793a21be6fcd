// Stand-in for the host platform (not the real one): calls a service of another app. Only the
// services the project calls exist (kd.bos.standin.OrgCheckService); any other call fails.
package kd.bos.servicehelper;

import java.util.Date;
import java.util.List;

import kd.bos.standin.OrgCheckService;

public class DispatchServiceHelper {
    @SuppressWarnings("unchecked")
    public static Object invokeBizService(String appId, String cloudId, String serviceName, String methodName, Object... args) {
        if ("OrgCheckService".equals(serviceName)) {
            switch (methodName) {
                case "checkRelation": return OrgCheckService.checkRelation((Long) args[0], (Date) args[1], (Date) args[2]);
                case "orgEnable": return OrgCheckService.orgEnable((Long) args[0], (Boolean) args[1]);
                case "isTaxPayerAuth": return OrgCheckService.isTaxPayerAuth((String) args[0], (String) args[1], (Boolean) args[2]);
                case "setDefaultOrg": return OrgCheckService.setDefaultOrg((Long) args[0], (List<Long>) args[1]);
                case "licenseCheckByAppid": return OrgCheckService.licenseCheckByAppid((String) args[0], (String) args[1]);
                default: break;
            }
        }
        throw new UnsupportedOperationException("no stand-in service " + serviceName + "." + methodName);
    }
}
