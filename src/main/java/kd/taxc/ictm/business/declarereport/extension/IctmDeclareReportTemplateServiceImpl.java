/*
 * Adjusts a declare-report template before display by switching the locked flag of cells according
 * to the values already shown. parseTemplateByCurrentData indexes the dimension cells of the fixed
 * rows and of the dynamic rows by cell key. It then passes the fixed map to the catalog,
 * enterprise-info and equity-investment rules, and the dynamic map to the related-relationship and
 * funds rules. Each rule reads showData, whose values are base-data ids held as strings, with
 * empty or "0" meaning unset. The related-relationship rule changes cells through
 * setDynamicRowCellLocked, which gives a cell a copied Style; the other rules set the flag on the
 * cell's existing Style.
 */
package kd.taxc.ictm.business.declarereport.extension;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.taxc.bdtaxr.business.taxdeclare.extensionpoint.declarereporttemplate.service.DeclareReportTemplateService;
import kd.taxc.bdtaxr.common.declare.model.request.DeclareRequestModel;
import kd.taxc.bdtaxr.common.declare.model.response.DeclareResponseModel;
import kd.taxc.bdtaxr.common.enums.TaxationsysMappingEnum;
import kd.taxc.bdtaxr.common.refactor.template.domain.Cell;
import kd.taxc.bdtaxr.common.refactor.template.domain.Style;
import kd.taxc.bdtaxr.common.util.metadata.domain.EntityField;
import kd.taxc.bdtaxr.common.vo.TemplateVo;
import kd.taxc.ictm.business.fetchdata.IctmDraftGlobalDynRowListFetchBusiness;
import kd.taxc.ictm.business.relatedparty.RelatedPartyBusiness;
import kd.taxc.ictm.business.taxmain.IctmTaxMainCommonBusiness;
import kd.taxc.ictm.business.taxorg.IctmTaxOrgCommonBusiness;
import kd.taxc.ictm.common.enums.DeclareReportDynRowEnum;
import kd.taxc.ictm.common.enums.FillFormCatalogEnum;
import kd.taxc.ictm.common.util.DateUtils;

/**
 * 根据当前申报数据设置申报表模板单元格的锁定状态
 *
 */
public class IctmDeclareReportTemplateServiceImpl implements DeclareReportTemplateService {

    /**
     * Only cells flagged as dimension cells are indexed, and Collectors.toMap throws
     * IllegalStateException if two of them share a cell key.
     */
    @Override
    public TemplateVo parseTemplateByCurrentData(TemplateVo template, DeclareRequestModel requestModel, DeclareResponseModel responseModel,
                                                 Map<String, EntityField> typeMap, Map<String, String> showData) {
        // 固定行列
        Map<String, Cell> fixCellMap = template.getTemplate().stream()
                .flatMap(p -> p.getRowList().stream().flatMap(t -> t.stream()))
                .filter(t -> t.isDimensionCell()).collect(Collectors.toMap(k -> k.getCellKey(), v -> v));
        // 填报表单目录
        setFillFormCatalogLockCell(fixCellMap, requestModel);
        // 报告企业信息表
        setReportingEnterpriseInfoLockCell(fixCellMap, showData, requestModel);

        // 动态行列
        Map<String, List<List<Cell>>> dynamicRowMap = template.getDynamicRow();
        // The rows of every dynamic-row group are merged into one map, so keys must be unique
        // across groups; the rules below reach a row's sibling cells by key prefix, not by group.
        Map<String, Cell> dynamicRowCellMap = dynamicRowMap.values().stream()
                .flatMap(p -> p.stream().flatMap(t -> t.stream()))
                .filter(t -> t.isDimensionCell()).collect(Collectors.toMap(k -> k.getCellKey(), v -> v));
        // 关联关系表
        setRelatedRelationshipLockCell(dynamicRowCellMap, showData);
        // 关联方融入或融出资金表
        setFundsInflowOrOutflowLockCell(dynamicRowCellMap, showData);
        // 权益性投资表
        setEquityInvestmentLockCell(fixCellMap, showData);

        // The template is modified in place and the same instance is returned.
        return template;
    }
    
    /**
     * 设置填报表单目录行锁定单元格：是否填报“国别报告”表
     * @param fixCellMap 固定行列信息
     * @param requestModel 请求模型
     */
    private void setFillFormCatalogLockCell(Map<String, Cell> fixCellMap, DeclareRequestModel requestModel) {
        // 非持股公司锁定该单元格
        if (!IctmTaxOrgCommonBusiness.isHoldingCompany(requestModel.getOrgId(), DateUtils.stringToDate(requestModel.getSkssqz()))) {
            // The holding-company test is made at the date parsed from getSkssqz. The cell is only
            // ever locked here, never unlocked, so a lock already present in the template stays.
            fixCellMap.get(FillFormCatalogEnum.COUNTRY_REPORT_FORM_FILL.getCellKey()).getStyle().setLocked(true);
        }
    }
	
	/**
     * 设置报告企业信息表锁定单元格
     * @param fixCellMap 固定行列信息
     * @param showData 行列中的基础资料信息
     * @param requestModel 请求模型
     */
    private void setReportingEnterpriseInfoLockCell(Map<String, Cell> fixCellMap, Map<String, String> showData,
            DeclareRequestModel requestModel) {
        // 如果报告企业的注册地址的国家和地区不是国内，那么“注册地址省份”、“注册地址地市”锁定
        String registerAddressCountry = showData.get("bgqyxxb_zcdzgjdq#bgqyxxb_zcdzgjdql");
        // A non-empty country value is parsed with Long.parseLong against each domestic id, so
        // non-numeric text would throw NumberFormatException; an empty value leaves both cells
        // unchanged.
        if (StringUtils.isNotEmpty(registerAddressCountry) && IctmDraftGlobalDynRowListFetchBusiness.domesticCountryIds.stream()
                .noneMatch(p -> p.longValue() == Long.parseLong(registerAddressCountry))) {
            fixCellMap.get("bgqyxxb_zcdzsf#bgqyxxb_zcdzsfl").getStyle().setLocked(true);
            fixCellMap.get("bgqyxxb_zcdzdjs#bgqyxxb_zcdzdjsl").getStyle().setLocked(true);
        }
        // 如果报告企业的经营地址国家和地区不是国内，那么“经营地址省份”锁定
        String businessAddressCountry = showData.get("bgqyxxb_jydzgjdq#bgqyxxb_jydzgjdql");
        // This applies the same test as the registration address, here to the business-address
        // country; only the province cell is locked.
        if (StringUtils.isNotEmpty(businessAddressCountry) && IctmDraftGlobalDynRowListFetchBusiness.domesticCountryIds.stream()
                .noneMatch(p -> p.longValue() == Long.parseLong(businessAddressCountry))) {
            fixCellMap.get("bgqyxxb_jydzsf#bgqyxxb_jydzsfl").getStyle().setLocked(true);
            fixCellMap.get("bgqyxxb_jydzsf#bgqyxxb_jydzsfl").getStyle().setLocked(true);
        }
        // 如果注册地税务主体的税制为中国，那么锁定“登记注册类型”及“bgqyxxb_syhjzd”单元格
        DynamicObject registerAreaTaxMain = IctmTaxMainCommonBusiness.getRegisterAreaTaxMainByOrgId(requestModel.getOrgId());
        // The null check skips this rule when the organisation has no register-area tax main;
        // otherwise its taxation system id is compared with the id of the CHN enum entry.
        if (registerAreaTaxMain != null 
        		&& registerAreaTaxMain.getLong("taxationsys.id") == TaxationsysMappingEnum.CHN.getId()) {
            fixCellMap.get("bgqyxxb_djzclx#bgqyxxb_djzclxl").getStyle().setLocked(true);
            fixCellMap.get("bgqyxxb_djzclx#bgqyxxb_djzclxl").getStyle().setLocked(true);
            fixCellMap.get("bgqyxxb_syhjzd#bgqyxxb_syhjzdl").getStyle().setLocked(true);
        }
        // 是否上市公司：否，报告企业信息表锁定“上市股票代码”、“上市交易所”
        String isListedCompany = showData.get("bgqyxxb_ssgs#bgqyxxb_ssgsl");
        // Only the exact value "0" locks the listing fields; an empty value or any other value
        // leaves their lock state unchanged.
        if (StringUtils.isNotEmpty(isListedCompany) && "0".equals(isListedCompany)) {
            fixCellMap.get("bgqyxxb_ssgpdm#bgqyxxb_ssgpdml").getStyle().setLocked(true);
            fixCellMap.get("bgqyxxb_ssjys#bgqyxxb_ssjysl").getStyle().setLocked(true);
        }
        // 股东信息行：股东类型为空或为指定类型时，锁定对应的登记注册类型单元格
        for (int i = 1; i <= 5; i++) {
            // Shareholder rows 1 to 5 are read by appending the index to the row dimension; for
            // example, i = 3 reads key bgqyxxb_qygdxx3#bgqyxxb_qygdxxgdlx.
            String shareHolderType = showData.get("bgqyxxb_qygdxx" + i + "#bgqyxxb_qygdxxgdlx");
            // baseDataValueIsEmpty is checked first, so empty or "0" never reaches parseLong; a
            // filled value locks the row only when it equals the one fixed type id.
            if (baseDataValueIsEmpty(shareHolderType) || Long.parseLong(shareHolderType) == 1899377451617086465L) {
                fixCellMap.get("bgqyxxb_qygdxx" + i + "#bgqyxxb_qygdxxdjzclx").getStyle().setLocked(true);
            }
        }
    }

    /**
     * 设置关联关系表锁定单元格：
     *      已在交易表或资金表中使用的关联方：锁定关联方单元格且不允许删除行
     *      关联方类型不是指定类型或国家地区为国内：锁定证件种类、纳税人识别号或身份证件号码
     *      关联方为空：锁定起始日期、截止日期
     * @param dynamicRowCellMap 动态行列信息
     * @param showData 行列中的基础资料信息
     */
    private void setRelatedRelationshipLockCell(Map<String, Cell> dynamicRowCellMap, Map<String, String> showData) {
        // 交易表、资金表中已使用的关联方
        List<Long> relatedPartyIds = showData.entrySet().stream()
                .filter(p -> !baseDataValueIsEmpty(p.getValue()) && (isTransFormRelatedPartyCellKey(p.getKey()) || isFundsInflowOrOutflowRelatedPartyCellKey(p.getKey())))
                .map(p -> Long.parseLong(p.getValue()))
                .collect(Collectors.toList());
        // An empty value maps to 0L. Because relatedPartyIds already excludes empty and "0"
        // values, a row mapped to 0 is never counted as used below.
        Map<String, Long> relatedRelationshipRelatedParty = showData.entrySet().stream()
                .filter(p -> isRelatedRelationshipRelatedPartyCellKey(p.getKey()))
                .collect(Collectors.toMap(k -> k.getKey(), v -> StringUtils.isEmpty(v.getValue()) ? 0L : Long.parseLong(v.getValue())));
        // Each cell is first unlocked and then locked again only when its condition holds, so the
        // final state depends on current data and not on what the template held before.
        for (Map.Entry<String, Long> entry : relatedRelationshipRelatedParty.entrySet()) {
            // The prefix keeps everything up to and including the last '#', so for a key of the
            // form row#column it yields row#, to which other column dimensions are appended to
            // reach cells of the same row.
            String dynRowCellKeyPrefix = entry.getKey().substring(0, entry.getKey().lastIndexOf("#") + 1);
            // 关联方字段
            setDynamicRowCellLocked(dynamicRowCellMap.get(entry.getKey()), false);
            // The disable-delete flag is set on the row-index column cell of the same row and is
            // never cleared by this method.
            if (relatedPartyIds.stream().anyMatch(p -> p.longValue() == entry.getValue().longValue())) {
                setDynamicRowCellLocked(dynamicRowCellMap.get(entry.getKey()), true);
                // 不允许删除行
                dynamicRowCellMap.get(dynRowCellKeyPrefix + DeclareReportDynRowEnum.RELATED_RELATIONSHIP_DYN_ROW.getRowIndexColDimension()).setDisabledelrow(true);
            }
            dynRowCellKeyPrefix = entry.getKey().substring(0, entry.getKey().lastIndexOf("#") + 1);
            // 关联方信息字段
            long relatedPartyTypeId = StringUtils.isEmpty(showData.get(dynRowCellKeyPrefix + "glgxb_glflxl")) ? 0L : Long.parseLong(showData.get(dynRowCellKeyPrefix + "glgxb_glflxl"));
            long countryId = StringUtils.isEmpty(showData.get(dynRowCellKeyPrefix + "glgxb_gjdql")) ? 0L : Long.parseLong(showData.get(dynRowCellKeyPrefix + "glgxb_gjdql"));
            // 证件种类、纳税人识别号或身份证件号码
            setDynamicRowCellLocked(dynamicRowCellMap.get(dynRowCellKeyPrefix + "glgxb_zjzll"), false);
            setDynamicRowCellLocked(dynamicRowCellMap.get(dynRowCellKeyPrefix + "glgxb_nsrsbhhsfzjhml"), false);
            // Locking happens if either test holds. For example, an unset type becomes 0, which
            // matches neither allowed id, so both ID fields are locked whatever the country is.
            if (Stream.of(1899377451617086464L, 1899377451617086466L).noneMatch(p -> p.longValue() == relatedPartyTypeId)
                    || IctmDraftGlobalDynRowListFetchBusiness.domesticCountryIds.stream().anyMatch(p -> p.longValue() == countryId)) {
                // 关联方类型不是指定类型，或国家地区为国内时锁定
                setDynamicRowCellLocked(dynamicRowCellMap.get(dynRowCellKeyPrefix + "glgxb_zjzll"), true);
                setDynamicRowCellLocked(dynamicRowCellMap.get(dynRowCellKeyPrefix + "glgxb_nsrsbhhsfzjhml"), true);
            }
            // 起始日期、截止日期
            String relatedPartyValue = showData.get(dynRowCellKeyPrefix + DeclareReportDynRowEnum.RELATED_RELATIONSHIP_DYN_ROW.getRelatedPartyColDimension());
            // Both date cells are unlocked first and locked again only when the row's related
            // party is empty or "0".
            setDynamicRowCellLocked(dynamicRowCellMap.get(dynRowCellKeyPrefix + "glgxb_qsrql"), false);
            setDynamicRowCellLocked(dynamicRowCellMap.get(dynRowCellKeyPrefix + "glgxb_jzrql"), false);
            if (baseDataValueIsEmpty(relatedPartyValue)) {
                // 关联方不为空时，才能填其他字段
                setDynamicRowCellLocked(dynamicRowCellMap.get(dynRowCellKeyPrefix + "glgxb_qsrql"), true);
                setDynamicRowCellLocked(dynamicRowCellMap.get(dynRowCellKeyPrefix + "glgxb_jzrql"), true);
            }
        }
    }
    
    /**
     * 设置关联方融入或融出资金表锁定单元格
     * @param dynamicRowCellMap 动态行列信息
     * @param showData 行列中的基础资料信息
     */
    private void setFundsInflowOrOutflowLockCell(Map<String, Cell> dynamicRowCellMap, Map<String, String> showData) {
        // Only non-empty related-party cells of the two funds tables are kept; a value of "0" is
        // kept and parsed to 0.
        Map<String, Long> relatedPartyCellMap = showData.entrySet().stream()
                .filter(p -> isFundsInflowOrOutflowRelatedPartyCellKey(p.getKey()) && StringUtils.isNotEmpty(p.getValue()))
                .collect(Collectors.toMap(k -> k.getKey(), v -> Long.parseLong(v.getValue())));
        List<Long> relatedPartyIds = relatedPartyCellMap.values().stream().collect(Collectors.toList());
        // Parties are fetched in one call and indexed by their id; a cell whose id is not among
        // the returned parties is skipped by the null check below.
        Map<Long, DynamicObject> relatedPartyMap = Arrays.stream(RelatedPartyBusiness.getDataByIds(relatedPartyIds))
                .collect(Collectors.toMap(k -> k.getLong("id"), p -> p));
        for (Map.Entry<String, Long> relatedPartyCellEntry : relatedPartyCellMap.entrySet()) {
            DynamicObject relatedParty = relatedPartyMap.get(relatedPartyCellEntry.getValue());
            if (relatedParty == null) {
                continue;
            }
            String cellKeyPrefix = relatedPartyCellEntry.getKey().substring(0, relatedPartyCellEntry.getKey().lastIndexOf("#") + 1);
            // Both amount columns are unlocked before one is locked, so exactly one stays unlocked
            // per row. A domestic area id locks the overseas amount, and any other area locks the
            // domestic amount.
            dynamicRowCellMap.get(cellKeyPrefix + "glrrandrczjb_jwgljyjelx").getStyle().setLocked(false);
            dynamicRowCellMap.get(cellKeyPrefix + "glrrandrczjb_jngljyjelx").getStyle().setLocked(false);
            //国内，则只能填写（国内交易金额）
            if (IctmDraftGlobalDynRowListFetchBusiness.domesticCountryIds.contains(relatedParty.getLong("area.id"))) {
                dynamicRowCellMap.get(cellKeyPrefix + "glrrandrczjb_jwgljyjelx").getStyle().setLocked(true);
            } else {
                //境外，则只能填写（境外交易金额）
                dynamicRowCellMap.get(cellKeyPrefix + "glrrandrczjb_jngljyjelx").getStyle().setLocked(true);
            }
        }
    }

    /**
     * 设置权益性投资情况表锁定单元格
     * @param fixCellMap 固定行列信息
     * @param showData 行列中的基础资料信息
     */
    private void setEquityInvestmentLockCell(Map<String, Cell> fixCellMap, Map<String, String> showData) {
        // Top-five shareholder rows 1 to 5 are checked, and a row's amount cell is locked if its
        // name, type or country still holds the default. For example, row 2 with qyxtzb_gdlx "0"
        // locks qyxtzb_qyxtzgxhlfpgtop5gd_2#qyxtzb_gxhlje.
        String rowDimensionPrefix = "qyxtzb_qyxtzgxhlfpgtop5gd_";
        Map<String, String> colDimensionDefaultValueMap = new HashMap<>(3);
        colDimensionDefaultValueMap.put("qyxtzb_gdmc", "");
        colDimensionDefaultValueMap.put("qyxtzb_gdlx", "0");
        colDimensionDefaultValueMap.put("qyxtzb_gjdq", "0");
        for (int i = 1; i <= 5; i++) {
            Boolean isLocked = false;
            for (Map.Entry<String, String> colDimensionDefaultValueEntry : colDimensionDefaultValueMap.entrySet()) {
                // The comparison is default.equals(shown), so a key absent from showData gives
                // null and does not lock; the loop stops at the first default it finds.
                if (colDimensionDefaultValueEntry.getValue().equals(showData.get(rowDimensionPrefix + i + "#" + colDimensionDefaultValueEntry.getKey()))) {
                    isLocked = true;
                    break;
                }
            }
            if (isLocked) {
                // The amount cell is only ever locked here, never unlocked.
                fixCellMap.get(rowDimensionPrefix + i + "#" + "qyxtzb_gxhlje").getStyle().setLocked(true);
            }
        }
    }

    /**
     * 判断基础资料是否为空（空关联方字段，由于有默认值，为0L）
     * @param value 值
     * @return 是否为空
     */
    private Boolean baseDataValueIsEmpty(String value) {
        // Callers test this before Long.parseLong, so in those paths empty and "0" are never
        // parsed.
        return StringUtils.isEmpty(value) || "0".equals(value);
    }

    /**
     * 如果单元格当前的锁定值与目标锁定值不一致，那么复制样式后重新赋值
     * @param cell 单元格信息
     * @param locked 锁定值
     */
    private void setDynamicRowCellLocked(Cell cell, Boolean locked) {
        // Cells missing from the map arrive as null and are ignored, so callers may look up
        // columns that a template lacks.
        if (cell == null || cell.getStyle() == null) {
            return;
        }
        if (locked.equals(cell.getStyle().getLocked())) {
            return;
        }
        // The style is cloned through a JSON round trip and only the clone is changed and assigned
        // to this cell, so the Style object the cell held before keeps its original lock value.
        Style style = SerializationUtils.fromJsonString(SerializationUtils.toJsonString(cell.getStyle()), Style.class);
        style.setLocked(locked);
        cell.setStyle(style);
    }

    /**
     * 过滤关联方信息行
     *      有形资产所有权交易表
     *      无形资产所有权交易表
     *      有形资产使用权交易表
     *      无形资产使用权交易表
     *      金融资产交易表
     *      关联劳务表
     * @param cellKey 单元格key
     * @return 结果
     */
    private Boolean isTransFormRelatedPartyCellKey(String cellKey) {
        // Each table matches on its row prefix ending in _h plus its related-party column suffix;
        // for example, a key starting yxzcsyqjyb_h and ending yxzcsyqjyb_glfmcl matches the first
        // case.
        return (cellKey.startsWith("yxzcsyqjyb_h") && cellKey.endsWith("yxzcsyqjyb_glfmcl"))
                || (cellKey.startsWith("wxzcsyqjyb_h") && cellKey.endsWith("wxzcsyqjyb_glfmcl"))
                || (cellKey.startsWith("yxzcshiyqjyb_h") && cellKey.endsWith("yxzcshiyqjyb_glfmcl"))
                || (cellKey.startsWith("wxzcshiyqjyb_h") && cellKey.endsWith("wxzcshiyqjyb_glfmcl"))
                || (cellKey.startsWith("jrzcjyb_h") && cellKey.endsWith("jrzcjyb_glfmcl"))
                || (cellKey.startsWith("gllwb_h") && cellKey.endsWith("gllwb_glfmcl"));
    }

    /**
     * 过滤关联关系表的关联方字段单元格
     * @param cellKey 单元格key
     * @return 结果
     */
    private Boolean isRelatedRelationshipRelatedPartyCellKey(String cellKey) {
        // The prefix and suffix come from the related-relationship dynamic-row enum, so changing
        // those dimensions there changes which cells match.
        return cellKey.startsWith(DeclareReportDynRowEnum.RELATED_RELATIONSHIP_DYN_ROW.getDynRowDimension())
                && cellKey.endsWith(DeclareReportDynRowEnum.RELATED_RELATIONSHIP_DYN_ROW.getRelatedPartyColDimension());
    }

    /**
     * 过滤关联方融入或融出资金关联方字段单元格
     * @param cellKey 单元格key
     * @return 结果
     */
    private Boolean isFundsInflowOrOutflowRelatedPartyCellKey(String cellKey) {
        // A match against either enum counts, covering both funds dynamic rows. The result drives
        // both the amount locking and the used-party collection in the relationship rule.
        return (cellKey.startsWith(DeclareReportDynRowEnum.INCORPORATING_FUNDS_DYN_ROW.getDynRowDimension())
                && cellKey.endsWith(DeclareReportDynRowEnum.INCORPORATING_FUNDS_DYN_ROW.getRelatedPartyColDimension()))
                || (cellKey.startsWith(DeclareReportDynRowEnum.FINANCING_FUNDS_DYN_ROW.getDynRowDimension())
                && cellKey.endsWith(DeclareReportDynRowEnum.FINANCING_FUNDS_DYN_ROW.getRelatedPartyColDimension()));
    }

}
