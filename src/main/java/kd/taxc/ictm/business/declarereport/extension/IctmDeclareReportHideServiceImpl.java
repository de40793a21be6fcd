/*
 * Supplies the declare-report hiding rules for this tax module. It returns no rows to hide based
 * on dynamic-row content, and hides row number 1 in each of twelve transaction sheets identified
 * by localized titles. It also hides two fixed columns. Each method answers from constant data and
 * does not read the request model or the row list passed in.
 */
package kd.taxc.ictm.business.declarereport.extension;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import kd.bos.dataentity.resource.ResManager;
import kd.taxc.bdtaxr.business.taxdeclare.extensionpoint.declarereporthide.service.DeclareReportHideService;
import kd.taxc.bdtaxr.common.declare.model.request.DeclareRequestModel;
import kd.taxc.bdtaxr.common.tctb.common.vo.formula.DynamicRowModel;

public class IctmDeclareReportHideServiceImpl implements DeclareReportHideService {

    /**
     * The passed row list is never read, and the method returns null rather than an empty list.
     */
    @Override
    public List<String> hideRow(List<DynamicRowModel> dynRowList) {
        // 暂时没有需要隐藏的行
        return null;
    }

    @Override

    public Map<String, List<Integer>> hideRowByRowNum(DeclareRequestModel requestModel) {
        // Each title is resolved through ResManager with its own resource key in the taxc-ictm
        // project, so the resulting map keys follow the loaded language text rather than the
        // literal Chinese shown here.
        String tangiblesOwnershipTransfer = ResManager.loadKDString("有形资产所有权交易（出让）","IctmDeclareReportHideServiceImpl_0", "taxc-ictm");
        String tangiblesOwnershipTransferee = ResManager.loadKDString("有形资产所有权交易（受让）","IctmDeclareReportHideServiceImpl_1", "taxc-ictm");
        String intangibleAssetsOwnershipTransfer = ResManager.loadKDString("无形资产所有权交易（出让）","IctmDeclareReportHideServiceImpl_2", "taxc-ictm");
        String intangibleAssetsOwnershipTransferee = ResManager.loadKDString("无形资产所有权交易（受让）","IctmDeclareReportHideServiceImpl_3", "taxc-ictm");

        String tangiblesUseRightTransfer = ResManager.loadKDString("有形资产使用权交易（出让）","IctmDeclareReportHideServiceImpl_4", "taxc-ictm");
        String tangiblesUseRightTransferee = ResManager.loadKDString("有形资产使用权交易（受让）", "IctmDeclareReportHideServiceImpl_5", "taxc-ictm");
        String intangibleAssetsUseRightTransfer = ResManager.loadKDString("无形资产使用权交易（出让）", "IctmDeclareReportHideServiceImpl_6", "taxc-ictm");
        String intangibleAssetsUseRightTransferee = ResManager.loadKDString("无形资产使用权交易（受让）", "IctmDeclareReportHideServiceImpl_7", "taxc-ictm");

        String financialAssetsTransfer = ResManager.loadKDString("金融资产交易（出让）", "IctmDeclareReportHideServiceImpl_8", "taxc-ictm");
        String financialAssetsTransferee = ResManager.loadKDString("金融资产交易（受让）", "IctmDeclareReportHideServiceImpl_9", "taxc-ictm");
        String laborServicesIncome = ResManager.loadKDString("劳务交易（收入）", "IctmDeclareReportHideServiceImpl_10", "taxc-ictm");
        String laborServicesExpenses = ResManager.loadKDString("劳务交易（支出）", "IctmDeclareReportHideServiceImpl_11", "taxc-ictm");

        // The initial capacity of 12 matches the twelve titles put below; the order of the puts
        // differs from the declaration order, which has no effect on a HashMap.
        Map<String, List<Integer>> result = new HashMap<>(12);
        // A single mutable list holding row number 1 is shared by all twelve entries, so changing
        // it through any one key changes the hidden rows of every key.
        List<Integer> rows = Stream.of(1).collect(Collectors.toList());
        result.put(tangiblesOwnershipTransfer, rows);
        result.put(tangiblesOwnershipTransferee, rows);
        result.put(intangibleAssetsOwnershipTransfer, rows);
        result.put(intangibleAssetsOwnershipTransferee, rows);
        result.put(tangiblesUseRightTransfer, rows);
        result.put(tangiblesUseRightTransferee, rows);
        result.put(intangibleAssetsUseRightTransfer, rows);
        result.put(financialAssetsTransfer, rows);
        result.put(intangibleAssetsUseRightTransferee, rows);
        result.put(financialAssetsTransferee, rows);
        result.put(laborServicesIncome, rows);
        result.put(laborServicesExpenses, rows);

        return result;
    }

    @Override
    public List<String> hideCol(DeclareRequestModel requestModel) {
        // The same two column identifiers are returned for every request; requestModel is not
        // consulted.
        return Stream.of("qtjymxb_id", "glzjrt_id").collect(Collectors.toList());
    }

}
