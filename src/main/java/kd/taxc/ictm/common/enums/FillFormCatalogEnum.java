/*
 * Catalogs the forms of a filing and decides, per form, whether it must be filled. Each constant
 * holds one or more form numbers, a localized name, a cell key, a fill-state lambda and an
 * optional hide-or-show service (null for seven constants). A caller can look a form up by its
 * cell key and then call its lambda with an organization id, a period and the draft's cells, which
 * map cell keys to numeric strings. Most lambdas sum chosen draft cells through isDeclareFormFill
 * and report a need when that sum is nonzero.
 */
package kd.taxc.ictm.common.enums;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.taxc.ictm.business.membersettle.MemberSettleBusiness;
import kd.taxc.ictm.business.taxorg.IctmTaxOrgCommonBusiness;
import kd.taxc.ictm.common.constant.MultiLangEnumBridge;
import kd.taxc.ictm.common.enums.business.fillformcatalog.EquityInvestmentHideOrShowServiceImpl;
import kd.taxc.ictm.common.enums.business.fillformcatalog.FillFormHideOrShowService;
import kd.taxc.ictm.common.enums.business.fillformcatalog.OnlyDynRowDataFillFormHideOrShowServiceImpl;
import kd.taxc.ictm.common.enums.business.fillformcatalog.TransRelatedFormHideOrShowServiceImpl;

import org.apache.commons.collections4.MapUtils;

public enum FillFormCatalogEnum {
    /**
     * Lambdas that simply return true, as here and for the equity investment and individual
     * financial analysis forms, mark the form as needed whatever the draft holds.
     */
    REPORT_ENTERPRISE_INFO_FILL("G000000", new MultiLangEnumBridge("报告企业信息表", "FillFormCatalogEnum_0", "taxc-ictm"), "tbbdml_bgqyxxb#tbbdml_tbqk", (orgId, startDate, endDate, draftCells) -> true, null),
    RELATED_BUSINESS_TRANS_SUMMARY_FILL("G100000", new MultiLangEnumBridge("关联业务往来汇总表", "FillFormCatalogEnum_1", "taxc-ictm"), "tbbdml_glywwlhzb#tbbdml_tbqk", (orgId, startDate, endDate, draftCells) -> true, null),
    RELATED_RELATIONSHIP_FILL("G101000", new MultiLangEnumBridge("关联关系表", "FillFormCatalogEnum_2", "taxc-ictm"), "tbbdml_glxxb#tbbdml_tbqk", (orgId, startDate, endDate, draftCells) -> true, null),
    /**
     * Needed only when the two named draft cells sum to a nonzero amount, so values of 500 and
     * -500 leave it unneeded; the other two-cell transaction forms below follow the same rule.
     */
    TANGIBLE_ASSETS_OWNERSHIP_TRANS_FILL("G102000", new MultiLangEnumBridge("有形资产所有权交易表", "FillFormCatalogEnum_3", "taxc-ictm"), "tbbdml_yxzcsyqjyb#tbbdml_tbqk", (orgId, startDate, endDate, draftCells) -> isDeclareFormFill(draftCells, "gljfgljy_yxzcsyqcr#gljfgljy_jyzje", "gljfgljy_yxzcsyqsr#gljfgljy_jyzje"), new TransRelatedFormHideOrShowServiceImpl()),
    INTANGIBLE_ASSETS_OWNERSHIP_TRANS_FILL("G103000", new MultiLangEnumBridge("无形资产所有权交易表", "FillFormCatalogEnum_15", "taxc-ictm"), "tbbdml_wxzcsyqjyb#tbbdml_tbqk", (orgId, startDate, endDate, draftCells) -> isDeclareFormFill(draftCells, "gljfgljy_wxzcsyqcr#gljfgljy_jyzje", "gljfgljy_wxzcsyqsr#gljfgljy_jyzje"), new TransRelatedFormHideOrShowServiceImpl()),
    TANGIBLE_ASSETS_USE_RIGHTS_TRANS_FILL("G104000", new MultiLangEnumBridge("有形资产使用权交易表", "FillFormCatalogEnum_4", "taxc-ictm"), "tbbdml_yxzcusejyb#tbbdml_tbqk", (orgId, startDate, endDate, draftCells) -> isDeclareFormFill(draftCells, "gljfgljy_yxzcusecr#gljfgljy_jyzje", "gljfgljy_yxzcusesr#gljfgljy_jyzje"), new TransRelatedFormHideOrShowServiceImpl()),
    INTANGIBLE_ASSETS_USE_RIGHTS_TRANS_FILL("G105000", new MultiLangEnumBridge("无形资产使用权交易表", "FillFormCatalogEnum_16", "taxc-ictm"), "tbbdml_wxzcusejyb#tbbdml_tbqk", (orgId, startDate, endDate, draftCells) -> isDeclareFormFill(draftCells, "gljfgljy_wxzcusecr#gljfgljy_jyzje", "gljfgljy_wxzcusesr#gljfgljy_jyzje"), new TransRelatedFormHideOrShowServiceImpl()),
    FINANCIAL_ASSETS_TRANS_FILL("G106000", new MultiLangEnumBridge("金融资产交易表", "FillFormCatalogEnum_5", "taxc-ictm"), "tbbdml_jrzcjyb#tbbdml_tbqk", (orgId, startDate, endDate, draftCells) -> isDeclareFormFill(draftCells, "gljfgljy_jrzccr#gljfgljy_jyzje", "gljfgljy_jrzcsr#gljfgljy_jyzje"), new TransRelatedFormHideOrShowServiceImpl()),
    /**
     * Tests a single cell: the form is needed only when that cell is present with a nonzero value,
     * and a missing cell counts as 0.
     */
    INCORPORATING_FUNDS_FILL("G107001", new MultiLangEnumBridge("融入资金表", "FillFormCatalogEnum_6", "taxc-ictm"), "tbbdml_rrzjb#tbbdml_tbqk", (orgId, startDate, endDate, draftCells) -> isDeclareFormFill(draftCells, "gljfgljy_zjrtzc#gljfgljy_gljyhj"), new OnlyDynRowDataFillFormHideOrShowServiceImpl()),
    FINANCING_FUNDS_FILL("G107002", new MultiLangEnumBridge("融出资金表", "FillFormCatalogEnum_7", "taxc-ictm"), "tbbdml_rczjb#tbbdml_tbqk", (orgId, startDate, endDate, draftCells) -> isDeclareFormFill(draftCells, "gljfgljy_zjrtsr#gljfgljy_gljyhj"), new OnlyDynRowDataFillFormHideOrShowServiceImpl()),
    RELATED_LABOR_SERVICES_FILL("G108000", new MultiLangEnumBridge("关联劳务表", "FillFormCatalogEnum_8", "taxc-ictm"), "tbbdml_gllwb#tbbdml_tbqk", (orgId, startDate, endDate, draftCells) -> isDeclareFormFill(draftCells, "gljfgljy_tglwsr#gljfgljy_jyzje", "gljfgljy_jslwzc#gljfgljy_jyzje"), new TransRelatedFormHideOrShowServiceImpl()),
    EQUITY_INVESTMENT_FILL("G109000", new MultiLangEnumBridge("权益性投资表", "FillFormCatalogEnum_9", "taxc-ictm"), "tbbdml_qyxtzb#tbbdml_tbqk", (orgId, startDate, endDate, draftCells) -> true, new EquityInvestmentHideOrShowServiceImpl()),
    EXTERNAL_PAYMENT_SITUATION_FILL("G111000", new MultiLangEnumBridge("对外支付款项情况表", "FillFormCatalogEnum_10", "taxc-ictm"), "tbbdml_dwzfkxqkb#tbbdml_tbqk", (orgId, startDate, endDate, draftCells) -> isDeclareFormFill(draftCells,"dwzfkxqk_hj#dwzfkxqk_xjwzckx"), null),
    /**
     * Sums twelve cells from the gljfgljy_gljyhj column across every transaction type, so any
     * nonzero total across them makes this form needed.
     */
    OVERSEAS_RELATED_PARTY_INFO_FILL("G112000", new MultiLangEnumBridge("境外关联方信息表", "FillFormCatalogEnum_11", "taxc-ictm"), "tbbdml_jwglfxxb#tbbdml_tbqk", (orgId, startDate, endDate, draftCells) -> isDeclareFormFill(draftCells, "gljfgljy_yxzcsyqcr#gljfgljy_gljyhj", "gljfgljy_yxzcsyqsr#gljfgljy_gljyhj", "gljfgljy_wxzcsyqcr#gljfgljy_gljyhj", "gljfgljy_wxzcsyqsr#gljfgljy_gljyhj", "gljfgljy_yxzcusecr#gljfgljy_gljyhj", "gljfgljy_yxzcusesr#gljfgljy_gljyhj", "gljfgljy_wxzcusecr#gljfgljy_gljyhj", "gljfgljy_wxzcusesr#gljfgljy_gljyhj", "gljfgljy_jrzccr#gljfgljy_gljyhj", "gljfgljy_jrzcsr#gljfgljy_gljyhj", "gljfgljy_tglwsr#gljfgljy_gljyhj", "gljfgljy_jslwzc#gljfgljy_gljyhj"), null),
    YEAR_RELATED_TRANS_FINANCIAL_ANALYSIS_INDIVIDUAL_FILL("G113010", new MultiLangEnumBridge("年度关联交易财务状况分析表（报告企业个别报表信息）", "FillFormCatalogEnum_12", "taxc-ictm"), "tbbdml_ndgljycwzkfxbgb#tbbdml_tbqk", (orgId, startDate, endDate, draftCells) -> true, new OnlyDynRowDataFillFormHideOrShowServiceImpl()),
    YEAR_RELATED_TRANS_FINANCIAL_ANALYSIS_MERGE_FILL("G113020", new MultiLangEnumBridge("年度关联交易财务状况分析表（报告企业合并报表信息）", "FillFormCatalogEnum_13", "taxc-ictm"), "tbbdml_ndgljycwzkfxbhb#tbbdml_tbqk", (orgId, startDate, endDate, draftCells) -> {
        // A null or empty draft means not needed; checking here also keeps the key stream below
        // from running on a null map.
        if (null == draftCells || draftCells.size() == 0) {
            return false;
        }
        //年度关联交易财务状况分析表（报告企业合并报表信息）: 列维度以 cwzkfxhb_ 开头的单元格
        String colDimensionPrefix = "cwzkfxhb_";
        // Keeps keys whose second '#'-separated segment starts with the prefix, e.g.
        // 'x#cwzkfxhb_a' is kept; every key in the draft must contain '#', since index 1 of the
        // split is read.
        List<String> cellKeys = draftCells.keySet().stream().filter(p -> p.split("#")[1].startsWith(colDimensionPrefix)).collect(Collectors.toList());
        return isDeclareFormFill(draftCells, cellKeys.toArray(new String[cellKeys.size()]));
    }, null),
    COUNTRY_REPORT_FORM_FILL("G114010,G114011,G114020,G114021,G114030,G114031", new MultiLangEnumBridge("国别报告－所得、税收和业务活动国别分布表,国别报告－所得、税收和业务活动国别分布表（英文）,国别报告－跨国企业集团成员实体名单,国别报告－跨国企业集团成员实体名单（英文）,国别报告－附加说明表,国别报告－附加说明表（英文）", "FillFormCatalogEnum_14", "taxc-ictm"),
            "tbbdml_gbbg#tbbdml_tbqk", (orgId, startDate, endDate, draftCells) -> {
        // Needed only when the organization is a holding company as of the end date and
        // MemberSettleBusiness.orgTaxPeriodExistsData, which is given only the two dates, reports
        // data; draft cells play no part here.
        if (IctmTaxOrgCommonBusiness.isHoldingCompany(orgId, endDate)) {

            Boolean hasHoldingCompanySummaryData = MemberSettleBusiness.orgTaxPeriodExistsData(startDate, endDate);

            if (hasHoldingCompanySummaryData) {
                return true;
            }

            return false;
        }
        return false;
    }, null);

    /**
     * One form number, or several joined by commas, as in the country report constant with six.
     */
    private String number;
    private MultiLangEnumBridge name;
    private String cellKey;
    /**
     * Decides whether the form must be filled; every constant supplies a non-null lambda.
     */
    private FillFormCatalogFillState fillFormCatalogFillState;
    /**
     * May be null, so callers must check before use.
     */
    private FillFormHideOrShowService fillFormHideOrShowService;

    FillFormCatalogEnum(String number, MultiLangEnumBridge name, String cellKey, FillFormCatalogFillState fillFormCatalogFillState, FillFormHideOrShowService fillFormHideOrShowService) {
        this.number = number;
        this.name = name;
        this.cellKey = cellKey;
        this.fillFormCatalogFillState = fillFormCatalogFillState;
        this.fillFormHideOrShowService = fillFormHideOrShowService;
    }

    /**
     * Splits the stored numbers on commas into a new list on each call: 'G000000' gives one entry,
     * while the country report gives six.
     */
    public List<String> getNumber() {
        return Arrays.stream(number.split(",")).collect(Collectors.toList());
    }

    public String getName() {
        return name.loadKDString();
    }

    public String getCellKey() {
        return cellKey;
    }

    public FillFormCatalogFillState getFillFormCatalogFillState() {
        return fillFormCatalogFillState;
    }

    public FillFormHideOrShowService getFillFormHideOrShowService() {
        return fillFormHideOrShowService;
    }

    /**
     * Linear scan for an exact match; cell keys are distinct across the constants, so the first
     * hit is the only one, and an unknown or null key yields null.
     */
    public static FillFormCatalogEnum getFillFormCatalogEnumByCellKey(String cellKey) {
        for (FillFormCatalogEnum value : FillFormCatalogEnum.values()) {
            if (value.getCellKey().equals(cellKey)) {
                return value;
            }
        }
        return null;
    }

    /**
     * Adds the values of the given keys as BigDecimal, counting absent keys as 0, and reports
     * whether the total is nonzero. An empty map or an empty key list gives false. A value that is
     * not a decimal number makes the BigDecimal constructor throw NumberFormatException.
     */
    private static Boolean isDeclareFormFill(Map<String, String> draftCells, String... cellKeys) {
        if (MapUtils.isEmpty(draftCells)) {
            return false;
        }
        BigDecimal value = BigDecimal.ZERO;
        for (String cellKey : cellKeys) {
            value = value.add(new BigDecimal(draftCells.get(cellKey) == null ? "0" : draftCells.get(cellKey)));
        }
        // compareTo ignores scale, so a total of 0.00 counts as zero, which equals would not.
        return value.compareTo(BigDecimal.ZERO) != 0;
    }


    /**
     * Each constant supplies this as a lambda with four arguments, any of which an implementation
     * may ignore; the result is a boxed Boolean.
     */
    @FunctionalInterface
    public interface FillFormCatalogFillState {
        Boolean fillFormIsNeedFill(Long orgId, Date startDate, Date endDate, Map<String, String> draftCells);
    }
}
