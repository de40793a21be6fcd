/*
 * Builds the fixed-cell value map for a declaration report from one organization's tax period. The
 * draft's detail rows are loaded once into a map from cell number to value. Four builders then
 * fill parts of the result from that map and from tax-subject, currency and shareholder data:
 * fill-catalog flags, reporting-enterprise information, related-transaction tables, and cells
 * copied straight from the draft. Their maps are merged in that order, so on a shared key the
 * later builder's value wins. Cell keys are row and column dimensions joined by '#', as
 * compositeRowColDimension produces them.
 */
package kd.taxc.ictm.business.declarereport;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.StringJoiner;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import kd.bos.dataentity.Tuple;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.util.CollectionUtils;
import kd.bos.util.StringUtils;
import kd.taxc.bdtaxr.common.enums.TaxationsysMappingEnum;
import kd.taxc.ictm.business.admindivision.AdminDivisionBusiness;
import kd.taxc.ictm.business.bizdefinition.BizDefBusiness;
import kd.taxc.ictm.business.currency.CurrencyBusiness;
import kd.taxc.ictm.business.fetchdata.IctmDraftGlobalDynRowListFetchBusiness;
import kd.taxc.ictm.business.taxmain.IctmTaxMainCommonBusiness;
import kd.taxc.ictm.business.taxorg.IctmTaxOrgCommonBusiness;
import kd.taxc.ictm.common.dto.DeclareReportAndDraftTransFormRelationDto;
import kd.taxc.ictm.common.enums.DeclareFixCellWithDraftFixCellEnum;
import kd.taxc.ictm.common.enums.DeclareReportTransFormEnum;
import kd.taxc.ictm.common.enums.FillFormCatalogEnum;
import kd.taxc.ictm.common.enums.IctmBizdefBdCountryMapEnum;

import org.apache.commons.collections4.MapUtils;

/**
 * 申报报告固定单元格数据处理类
 *
 */
public class IctmDeclareReportFixCellDataBusiness {


    private static final Log log = LogFactory.getLog(IctmDeclareReportFixCellDataBusiness.class);


    /**
     * 获取固定单元格数据值
     *
     * @param orgId 组织id
     * @param skssqq 税款所属期起
     * @param skssqz 税款所属期止
     * @return 返回固定单元格数据值
     */
    public static Map<String, String> getFixCellValueMap(Long orgId, Date skssqq, Date skssqz) {
        // 初始容量设大一点，避免扩容
        Map<String, String> result = new HashMap<>(500);

        // 查询底稿主表
        DynamicObject draftObject = DeclareMainTscBusiness.getDeclareMainTable(orgId, skssqq, skssqz, "gljydg");
        Map<String, String> cellKeyAndValueMap;
        // With no draft header the map stays empty. The two draft-driven builders below then
        // return empty maps, while the catalog and enterprise parts still run.
        if (draftObject == null) {
            cellKeyAndValueMap = new HashMap<>(0);
        } else {
            DynamicObject[] details = DeclareMainTscBusiness.getDeclareDetailTable(draftObject.getLong("id"));
            // An empty value counts as an absent cell; on a repeated cellnumber the last row wins.
            cellKeyAndValueMap = Arrays.stream(details).collect(HashMap::new, (m, v) -> m.put(v.getString("cellnumber"), v.getString("value")), HashMap::putAll);
        }

        // 填报目录固定值
        Map<String, String> fillFormCatalogFixCellValueMap = getFillFormCatalogFixCellValueMap(orgId, skssqq, skssqz, cellKeyAndValueMap);
        result.putAll(fillFormCatalogFixCellValueMap);

        // 报告企业信息
        Map<String, String> reportEnterpriseInfoFixCellValueMap = getReportEnterpriseInfoFixCellValueMap(orgId, skssqq, skssqz);
        result.putAll(reportEnterpriseInfoFixCellValueMap);

        // 与底稿单元格一一对应的关联交易表格固定值
        Map<String, String> transTableRelatedFixCellValueMap = getTransTableRelatedFixCellValueMap(cellKeyAndValueMap);
        result.putAll(transTableRelatedFixCellValueMap);

        // 直接取自底稿固定单元格的申报固定值
        Map<String, String> declareFixCellFromDraftFixCellValueMap = getDeclareFixCellFromDraftFixCellValue(cellKeyAndValueMap);
        // Merged last, so these draft copies override any same key set earlier.
        result.putAll(declareFixCellFromDraftFixCellValueMap);

        return result;
    }


    /**
     * 填报目录固定值
     *
     * @param orgId 组织id
     * @param skssqq 税款所属期起
     * @param skssqz 税款所属期止
     * @param cellKeyAndValueMap 底稿单元格数据
     * @return 返回填报目录固定值数据值
     */
    public static Map<String, String> getFillFormCatalogFixCellValueMap(
            Long orgId, Date skssqq, Date skssqz,
            Map<String, String> cellKeyAndValueMap) {
        Map<String, String> result = new HashMap<>(17);

        // Each catalog entry gets "1" when its fill-state check says the form must be filled, and
        // an empty string otherwise. If two entries share a cell key, the later one overrides.
        for (FillFormCatalogEnum fillFormCatalogEnum : FillFormCatalogEnum.values()) {
            String value;
            if (fillFormCatalogEnum.getFillFormCatalogFillState()
                    .fillFormIsNeedFill(orgId, skssqq, skssqz, cellKeyAndValueMap)) {
                value = "1";
            } else {
                value = "";
            }
            result.put(fillFormCatalogEnum.getCellKey(), value);
        }
        return result;
    }


    /**
     * 报告企业信息
     *
     * @param orgId 组织id
     * @param skssqq 税款所属期起
     * @param skssqz 税款所属期止
     * @return 报告企业信息的数据
     */
    public static Map<String, String> getReportEnterpriseInfoFixCellValueMap(Long orgId, Date skssqq, Date skssqz) {

        // Loads every tax subject of this one organization. The first subject with the Chinese
        // taxation system and the first flagged as registration place are picked; either may be
        // null, and both can be the same record.
        List<DynamicObject> taxMains = IctmTaxMainCommonBusiness.getAllTaxMainByOrgId(Stream.of(orgId).collect(Collectors.toList()));


        // 中国税制的税务主体
        DynamicObject chinaTaxMain = taxMains.stream()
                .filter(p -> p.getLong("taxationsys.id") == TaxationsysMappingEnum.CHN.getId())
                .findFirst()
                .orElse(null);

        // 注册地所在的税务主体
        DynamicObject registerAreaTaxMain = taxMains.stream()
                .filter(p -> p.getBoolean("registerplace"))
                .findFirst()
                .orElse(null);

        Map<String, String> result = new HashMap<>(30);
        // 注册地址国家地区、注册地址省份、注册地址地市县
        putAreaDataValue(registerAreaTaxMain, "registeraddress",
                "bgqyxxb_zcdzgjdq#bgqyxxb_zcdzgjdql",
                "bgqyxxb_zcdzsf#bgqyxxb_zcdzsfl",
                "bgqyxxb_zcdzdjs#bgqyxxb_zcdzdjsl",
                result);

        // 经营地址国家地区、经营地址省份、经营地址地市县
        putAreaDataValue(registerAreaTaxMain, "actualaddress",
                "bgqyxxb_jydzgjdq#bgqyxxb_jydzgjdql",
                "bgqyxxb_jydzsf#bgqyxxb_jydzsfl",
                "bgqyxxb_jydzdjs#bgqyxxb_jydzdjsl",
                result);

        // Business scope, currency, capital and legal-representative cells are written only when a
        // registration-place subject exists.
        if (registerAreaTaxMain != null) {
            // 经营范围
            result.put("bgqyxxb_jyfw#bgqyxxb_jyfwl", registerAreaTaxMain.getString("businessscop"));

            // 注册资本币种、投资总额币种
            DynamicObject registeredCurrency = registerAreaTaxMain.getDynamicObject("registeredcurrency");
            DynamicObject bizDefEntryCurrencyObject = null;
            // The registered currency is matched to a BZ-01 business-definition entry by its
            // number. Without a currency or a match, both currency cells get "0", and the one
            // registered capital fills both amount cells.
            if (registeredCurrency != null) {
                bizDefEntryCurrencyObject = BizDefBusiness.getBizDefEntryObject("BZ-01", registeredCurrency.getString("number"), "standardnumber");
            }
            result.put("bgqyxxb_zczbbz#bgqyxxb_zczbbzl", bizDefEntryCurrencyObject == null ? "0" : bizDefEntryCurrencyObject.getString("id"));
            result.put("bgqyxxb_tzzebz#bgqyxxb_tzzebzl", bizDefEntryCurrencyObject == null ? "0" : bizDefEntryCurrencyObject.getString("id"));

            // 注册资本金额、投资总额金额
            result.put("bgqyxxb_zczbje#bgqyxxb_zczbjel", registerAreaTaxMain.getString("registeredcapital"));
            result.put("bgqyxxb_tzzeje#bgqyxxb_tzzejel", registerAreaTaxMain.getString("registeredcapital"));

            // 法定代表人相关信息（格式化为字符串 TRUE 和 FALSE）
            Boolean isLegal = registerAreaTaxMain.getString("entitytype").equals("legal");
            // Boolean.toString writes the lowercase strings true and false. The bgqyxxb_dlhs cell
            // is always true.
            result.put("bgqyxxb_dlfr#bgqyxxb_dlfrl", isLegal ? Boolean.TRUE.toString() : Boolean.FALSE.toString());
            result.put("bgqyxxb_fzr#bgqyxxb_fzrl", registerAreaTaxMain.getString("legalpeople"));
            result.put("bgqyxxb_dlhs#bgqyxxb_dlhsl", Boolean.TRUE.toString());
        }

        // 税务机关
        if (chinaTaxMain != null) {
            // The tax office comes from the Chinese subject whether or not it is the registration
            // place.
            result.put("bgqyxxb_zgswjg#bgqyxxb_zgswjgl", chinaTaxMain.getString("taxoffice.id"));

            // 注册类型和所属行业只有当中国税务主体是注册地时才有值
            boolean isRegisterPlace = chinaTaxMain.getBoolean("registerplace");
            if (isRegisterPlace) {
                result.put("bgqyxxb_djzclx#bgqyxxb_djzclxl", chinaTaxMain.getString("registertype.id"));
                result.put("bgqyxxb_sshy#bgqyxxb_sshyl", chinaTaxMain.getString("codeandname.id"));

                // 获取当前会计准则数值，数值为1072508277482326032时，申报里面的"使用会计制度"的数值为1072508277482326033
                long idValue = chinaTaxMain.getLong("accountingstandards.id");
                result.put("bgqyxxb_syhjzd#bgqyxxb_syhjzdl", idValue == 1072508277482326032L ? "1072508277482326033" : String.valueOf(idValue));
            }
        }

        // 是否是上市公司：暂时全填否
        result.put("bgqyxxb_ssgs#bgqyxxb_ssgsl", Boolean.FALSE.toString());

        // 账套本位币
        Long accountOrgBaseCurrencyId = IctmTaxOrgCommonBusiness.getAccountOrgBaseCurrencyByTaxOrg(orgId, skssqq, skssqz);
        // 查币种
        DynamicObject currency = CurrencyBusiness.getCurrencyById(accountOrgBaseCurrencyId);
        if (currency != null) {
            DynamicObject bizDefEntryCurrencyObject = BizDefBusiness.getBizDefEntryObject("BZ-01", currency.getString("number"), "standardnumber");
            result.put("bgqyxxb_jzbwb#bgqyxxb_jzbwbl", bizDefEntryCurrencyObject == null ? "0" : bizDefEntryCurrencyObject.getString("id"));
        }

        // 控股公司的注册地税务主体
        Long holdingCompanyOrgId = IctmTaxOrgCommonBusiness.getHoldingCompanyOrgId(skssqz);
        DynamicObject holdingCompanyRegisterTaxMain;
        // Compares primitive values so that equal ids held in distinct Long objects still match.
        // When the organization is itself the holding company, the subject already loaded is
        // reused instead of queried again.
        if (holdingCompanyOrgId.longValue() == orgId.longValue()) {
            holdingCompanyRegisterTaxMain = registerAreaTaxMain;
        } else {
            holdingCompanyRegisterTaxMain = IctmTaxMainCommonBusiness.getRegisterAreaTaxMainByOrgId(holdingCompanyOrgId);
        }
        if (holdingCompanyRegisterTaxMain != null) {
            long taxationSysId = holdingCompanyRegisterTaxMain.getLong("taxationsys.id");
            DynamicObject holdingCompanyRegisterTaxOrg = IctmTaxOrgCommonBusiness.queryTaxcOrgByOrgId(holdingCompanyOrgId, taxationSysId);
            holdingCompanyRegisterTaxOrg.getDynamicObjectCollection("entryentity").get(0).getString("entry_taxpayer");
        }

        // 暂时全填否
        result.put("bgqyxxb_bzdwgbbgdbsqy#bgqyxxb_bzdwgbbgdbsqyl", Boolean.FALSE.toString());
        result.put("bgqyxxb_zxyydjap#bgqyxxb_zxyydjapl", Boolean.FALSE.toString());
        result.put("bgqyxxb_qdhzzxcbftxy#bgqyxxb_qdhzzxcbftxyl", Boolean.FALSE.toString());

        // Shareholder cells are added last and are empty when there is no registration-place
        // subject.
        result.putAll(getShareholderTop5Info(registerAreaTaxMain));

        return result;
    }

    private static void putAreaDataValue(DynamicObject taxMainObject,
                                         String adminDivisionFieldSign,
                                         String countryRowColDimension,
                                         String provinceRowColDimension,
                                         String cityRowColDimension,
                                         Map<String, String> result) {
        // A null tax subject leaves result untouched, so none of the three area cells appear.
        if (taxMainObject == null) {
            return;
        }
        long adminDivisionId = taxMainObject.getLong(adminDivisionFieldSign);
        DynamicObject registerAreaAdminDivisionObject = AdminDivisionBusiness.getAdminDivisionById(adminDivisionId);
        // The division's country full name is matched to a GJDQ-01 entry. The country cell is
        // written only on a match and only when its dimension is non-empty.
        DynamicObject countryObject = BizDefBusiness.getBizDefEntryObject("GJDQ-01",
                registerAreaAdminDivisionObject.getString("country.fullname"),
                "projectfullname");
        if (countryObject != null && StringUtils.isNotEmpty(countryRowColDimension)) {
            result.put(countryRowColDimension, countryObject.getString("id"));
        }
        // 仅中国地区填写省份和地市
        Boolean isChinaCountry = countryObject != null && IctmDraftGlobalDynRowListFetchBusiness.domesticCountryIds.stream()
                .anyMatch(p -> p.longValue() == countryObject.getLong("id"));
        if (!isChinaCountry) {
            return;
        }

        if (StringUtils.isEmpty(provinceRowColDimension) &&
                StringUtils.isEmpty(cityRowColDimension)) {
            return;
        }
        // 国内地区，取省、市两级
        Tuple<List<Long>, List<String>> registerAreaTuple = AdminDivisionBusiness.getAllLevelAdminDivisionById(registerAreaAdminDivisionObject, 2);
        // 第一层：省 第二层：市
        if (registerAreaTuple == null ||
                CollectionUtils.isEmpty(registerAreaTuple.item2)) {
            return;
        }
        // 省
        String provinceName = registerAreaTuple.item2.get(0);
        result.put(provinceRowColDimension, provinceName);

        // 市
        // 直辖市的话，要把省的名字填进去
        if (AdminDivisionBusiness.getMunicipalityNames().contains(provinceName)) {
            result.put(cityRowColDimension, provinceName);
        } else {
            if (registerAreaTuple.item2.size() >= 2) {
                result.put(cityRowColDimension, registerAreaTuple.item2.get(1));
            }
        }
    }


    /**
     * 处理股权明细
     *
     * @param registerAreaTaxMain 注册地区的税务信息
     * @return 返回可以用于填充申报报告的股权信息map
     */
    private static Map<String, String> getShareholderTop5Info(DynamicObject registerAreaTaxMain) {
        if (registerAreaTaxMain == null) {
            return new HashMap<>(0);
        }

        // Shareholder rows come from the entryentity1 collection; an empty or absent collection
        // gives an empty map.
        DynamicObjectCollection shareholderCollection = registerAreaTaxMain.getDynamicObjectCollection("entryentity1");
        if (CollectionUtils.isEmpty(shareholderCollection)) {
            return new HashMap<>(0);
        }
        Map<String, String> result = new HashMap<>(16);

        // 股东按照投资比例进行排序，降序
        List<DynamicObject> shareholderList = shareholderCollection.stream()
                .sorted((a, b) -> b.getBigDecimal("investrate").compareTo(a.getBigDecimal("investrate")))
                .collect(Collectors.toList());

        // At most five shareholders are written. With three rows, only indexes 1 to 3 get cells,
        // such as bgqyxxb_qygdxx1#bgqyxxb_qygdxxgdmc.
        for (int i = 0; i < shareholderList.size() && i < 5; i++) {
            DynamicObject shareholder = shareholderList.get(i);
            // 单元格是bgqyxxb_qygdxx1，bgqyxxb_qygdxx2，bgqyxxb_qygdxx3，bgqyxxb_qygdxx4，bgqyxxb_qygdxx5
            int index = i + 1;

            // 投资比例前五名股东名称
            result.put("bgqyxxb_qygdxx" + index + "#bgqyxxb_qygdxxgdmc", shareholder.getString("name"));
            // 投资比例前五名股东所在国家地区
            DynamicObject country = shareholder.getDynamicObject("nationality");
            DynamicObject countryObject = null;
            // A shareholder without a nationality gets no country cell. Otherwise the GJDQ-01
            // lookup by full name is tried first and the country-id mapping second; if both fail,
            // the cell is omitted.
            if (country != null) {
                countryObject = BizDefBusiness.getBizDefEntryObject("GJDQ-01", country.getString("fullname"), "projectfullname");
                //国家地区
                if (countryObject != null) {
                    result.put("bgqyxxb_qygdxx" + index + "#bgqyxxb_qygdxxgjdq", countryObject.getString("id"));
                } else {//找不到再通过映射表对照一次
                    String ictmBizdefEntryId = IctmBizdefBdCountryMapEnum.getIctmBizdefEntryIdByBdCountryId(country.getString("id"));
                    if (ictmBizdefEntryId != null) {
                        result.put("bgqyxxb_qygdxx" + index + "#bgqyxxb_qygdxxgjdq", ictmBizdefEntryId);
                    }
                }
            }

            // bgqyxxb_qygdxsfzjhm -- 投资比例前五名股东证件号码
            result.put("bgqyxxb_qygdxx" + index + "#bgqyxxb_qygdxsfzjhm", shareholder.getString("idnumber"));

            // bgqyxxb_qygdxxcgbl -- 投资比例前五名股东持股比例
            result.put("bgqyxxb_qygdxx" + index + "#bgqyxxb_qygdxxcgbl", shareholder.getBigDecimal("investrate").divide(new BigDecimal("100")).toString());
        }
        return result;
    }

    /**
     * 获取与底稿单元格一一对应的关联交易表格固定值
     *
     * @param cellKeyAndValueMap 底稿单元格数据
     * @return 一对一传递到申报报告的数据
     */
    public static Map<String, String> getTransTableRelatedFixCellValueMap(Map<String, String> cellKeyAndValueMap) {
        // An empty draft map yields an empty result, so none of the table cells are written, not
        // even as empty strings.
        if (MapUtils.isEmpty(cellKeyAndValueMap)) {
            return new HashMap<>(0);
        }
        Map<String, String> result = new HashMap<>(300);
        // For each transaction table, the five-row blocks described by its relations are copied
        // first, then the amount-only rows.
        for (DeclareReportTransFormEnum declareReportTransFormEnum : DeclareReportTransFormEnum.values()) {
            for (DeclareReportAndDraftTransFormRelationDto reportAndDraftTransFormRelation : declareReportTransFormEnum.getReportAndDraftTransFormRelations()) {
                putTransFormTop5TableValue(reportAndDraftTransFormRelation, declareReportTransFormEnum.getColDimensionMap(), cellKeyAndValueMap, result);
            }
            // 只取金额列的行：报告行号与底稿行号不同，按映射关系取值
            String amountColDimension = declareReportTransFormEnum.getAmountFieldColDimension();
            String draftAmountColDimension = declareReportTransFormEnum.getColDimensionMap().get(amountColDimension);
            for (Map.Entry<String, String> amountColRowDimensionMapEntry : declareReportTransFormEnum.getOnlyAmountColRowDimensionMap().entrySet()) {
                // key 为报告的行，value 为底稿的行
                result.put(compositeRowColDimension(amountColRowDimensionMapEntry.getKey(), amountColDimension),
                        cellKeyAndValueMap.get(compositeRowColDimension(amountColRowDimensionMapEntry.getValue(), draftAmountColDimension)));
            }
        }

        return result;
    }

    private static void putTransFormTop5TableValue(DeclareReportAndDraftTransFormRelationDto reportAndDraftTransFormRelation,
                                                   Map<String, String> colDimensionMap,
                                                   Map<String, String> cellKeyAndValueMap,
                                                   Map<String, String> result) {
        // Row i of the draft's top-five dynamic block is keyed draftRow#i#draftColumn, and its
        // report row is the prefix plus startRowIndex + i - 1. With prefix r and start index 10,
        // draft row 2 lands on r11, and report column c gives key r11#c. Column-map keys are
        // report columns and values are draft columns.
        String draftRowDimension = reportAndDraftTransFormRelation.getDraftTransFormTop5DynRowDimension();
        for (int i = 1; i <= 5; i++) {
            // 报告的行号：起始行号 + i - 1
            String rowDimension = reportAndDraftTransFormRelation.getRowDimensionPrefix() +
                    (reportAndDraftTransFormRelation.getStartRowIndex() + i - 1);
            for (Map.Entry<String, String> colDimensionEntry : colDimensionMap.entrySet()) {
                // 底稿前五大动态行第 i 行对应列的值
                String value = cellKeyAndValueMap.get(compositeRowColDimension(draftRowDimension,
                        String.valueOf(i), colDimensionEntry.getValue()));

                // 报告内容的单元格的值
                result.put(compositeRowColDimension(rowDimension, colDimensionEntry.getKey()),
                        value == null ? "" : value);
            }
        }
    }

    public static Map<String, String> getDeclareFixCellFromDraftFixCellValue(Map<String, String> draftCellMap) {
        if (MapUtils.isEmpty(draftCellMap)) {
            return new HashMap<>(0);
        }
        Map<String, String> result = new HashMap<>(100);

        // 从底稿取值的申报报告的固定值
        for (DeclareFixCellWithDraftFixCellEnum declareFixCellWithDraftFixCellEnum : DeclareFixCellWithDraftFixCellEnum.values()) {
            // Each enum maps report cell keys to draft cell keys. An absent draft cell gives a
            // null value in result, and a report key shared by two entries takes the later one.
            declareFixCellWithDraftFixCellEnum.getCellKeyMap()
                    .entrySet()
                    .forEach(p -> result.put(p.getKey(), draftCellMap.get(p.getValue())))
            ;
        }
        return result;
    }

    /**
     * 组合表格的行列位置
     *
     * @param values 行和列的值
     * @return 以 # 连接的单元格标识
     */
    public static String compositeRowColDimension(String... values) {
        // Values are joined in argument order: ("r11", "c") gives "r11#c". No arguments give an
        // empty string, and a null argument is added as the text null.
        StringJoiner joiner = new StringJoiner("#");
        for (String value : values) {
            joiner.add(value);
        }
        return joiner.toString();
    }
}
