/*
 * Describes six transaction kinds of an other-transaction summary table, each with a localized
 * name and two dynamic-row descriptors. Every descriptor bundles four row keys paired with
 * integers, a fifth row key and a localized direction label, and callers reach them through
 * getDynRows. The labels come from ResManager.loadKDString once, when the constants are built,
 * while getName asks its bridge again on each call.
 */
package kd.taxc.ictm.common.enums;

import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import kd.bos.dataentity.resource.ResManager;
import kd.taxc.ictm.common.constant.MultiLangEnumBridge;
import kd.taxc.ictm.common.dto.OtherTransSummaryDynRowDto;

/**
 * @description 其他交易汇总表对应模板信息
 */
public enum OtherTransSummaryEnum {

    /**
     * The first descriptor pairs its four keys with 0, 6, 7 and 13, and the second with 16, 22, 23
     * and 29, each 16 higher. Every constant repeats these numbers, changing only the key prefix
     * and the labels.
     */
    YXZC_OWNERSHIP_TRANS(new MultiLangEnumBridge("有形资产所有权交易", "OtherTransSummaryEnum_0", "taxc-ictm"),
            Stream.of(
                            new OtherTransSummaryDynRowDto("yxzcsyqjy_jwcrdynrow", 0, "yxzcsyqjy_jwcrqtdynrow", 6, "yxzcsyqjy_jncrdynrow", 7, "yxzcsyqjy_jncrqtdynrow", 13, "yxzcownershipcr_dynrow", ResManager.loadKDString("出让", "OtherTransSummaryEnum_1", "taxc-ictm")),
                            new OtherTransSummaryDynRowDto("yxzcsyqjy_jwsrdynrow", 16, "yxzcsyqjy_jwsrqtdynrow", 22, "yxzcsyqjy_jnsrdynrow", 23, "yxzcsyqjy_jnsrqtdynrow", 29, "yxzcownershipsr_dynrow", ResManager.loadKDString("受让", "OtherTransSummaryEnum_2", "taxc-ictm")))
                    .collect(Collectors.toList())),

    WXZC_OWNERSHIP_TRANS(new MultiLangEnumBridge("无形资产所有权交易", "OtherTransSummaryEnum_3", "taxc-ictm"),
            Stream.of(
                            new OtherTransSummaryDynRowDto("wxzcsyqjy_jwcrdynrow", 0, "wxzcsyqjy_jwcrqtdynrow", 6, "wxzcsyqjy_jncrdynrow", 7, "wxzcsyqjy_jncrqtdynrow", 13, "wxzcownershipcr_dynrow", ResManager.loadKDString("出让", "OtherTransSummaryEnum_1", "taxc-ictm")),
                            new OtherTransSummaryDynRowDto("wxzcsyqjy_jwsrdynrow", 16, "wxzcsyqjy_jwsrqtdynrow", 22, "wxzcsyqjy_jnsrdynrow", 23, "wxzcsyqjy_jnsrqtdynrow", 29, "wxzcownershipsr_dynrow", ResManager.loadKDString("受让", "OtherTransSummaryEnum_2", "taxc-ictm")))
                    .collect(Collectors.toList())),

    YXZC_USE_RIGHT_TRANS(new MultiLangEnumBridge("有形资产使用权交易", "OtherTransSummaryEnum_4", "taxc-ictm"),
            Stream.of(
                            new OtherTransSummaryDynRowDto("yxzcuse_jwcrdynrow", 0, "yxzcuse_jwcrqtdynrow", 6, "yxzcuse_jncrdynrow", 7, "yxzcuse_jncrqtdynrow", 13, "yxzcusecr_dynrow", ResManager.loadKDString("出让", "OtherTransSummaryEnum_1", "taxc-ictm")),
                            new OtherTransSummaryDynRowDto("yxzcuse_jwsrdynrow", 16, "yxzcuse_jwsrqtdynrow", 22, "yxzcuse_jnsrdynrow", 23, "yxzcuse_jnsrqtdynrow", 29, "yxzcusesr_dynrow", ResManager.loadKDString("受让", "OtherTransSummaryEnum_2", "taxc-ictm")))
                    .collect(Collectors.toList())),

    WXZC_USE_RIGHT_TRANS(new MultiLangEnumBridge("无形资产使用权交易", "OtherTransSummaryEnum_5", "taxc-ictm"),
            Stream.of(
                            new OtherTransSummaryDynRowDto("wxzcuse_jwcrdynrow", 0, "wxzcuse_jwcrqtdynrow", 6, "wxzcuse_jncrdynrow", 7, "wxzcuse_jncrqtdynrow", 13, "wxzcusecr_dynrow", ResManager.loadKDString("出让", "OtherTransSummaryEnum_1", "taxc-ictm")),
                            new OtherTransSummaryDynRowDto("wxzcuse_jwsrdynrow", 16, "wxzcuse_jwsrqtdynrow", 22, "wxzcuse_jnsrdynrow", 23, "wxzcuse_jnsrqtdynrow", 29, "wxzcusesr_dynrow", ResManager.loadKDString("受让", "OtherTransSummaryEnum_2", "taxc-ictm")))
                    .collect(Collectors.toList())),


    /**
     * Same layout as the asset constants above, with jrzcjy key prefixes.
     */
    FINANCIAL_ASSET_TRNAS(new MultiLangEnumBridge("金融资产交易", "OtherTransSummaryEnum_6", "taxc-ictm"),
            Stream.of(
                            new OtherTransSummaryDynRowDto("jrzcjy_jwcrdynrow", 0, "jrzcjy_jwcrqtdynrow", 6, "jrzcjy_jncrdynrow", 7, "jrzcjy_jncrqtdynrow", 13, "jrzcjycr_dynrow", ResManager.loadKDString("出让", "OtherTransSummaryEnum_1", "taxc-ictm")),
                            new OtherTransSummaryDynRowDto("jrzcjy_jwsrdynrow", 16, "jrzcjy_jwsrqtdynrow", 22, "jrzcjy_jnsrdynrow", 23, "jrzcjy_jnsrqtdynrow", 29, "jrzcjysr_dynrow", ResManager.loadKDString("受让", "OtherTransSummaryEnum_2", "taxc-ictm")))
                    .collect(Collectors.toList())),

    /**
     * Unlike the asset constants, whose two descriptors are labelled 出让 and then 受让, this one uses
     * 收入 and then 支出, with keys built on sr and zc, and the sr descriptor comes first.
     */
    SERVICE_TRANS(new MultiLangEnumBridge("劳务交易", "OtherTransSummaryEnum_7", "taxc-ictm"),
            Stream.of(
                            new OtherTransSummaryDynRowDto("lwjy_jwsrdynrow", 0, "lwjy_jwsrqtdynrow", 6, "lwjy_jnsrdynrow", 7, "lwjy_jnsrqtdynrow", 13, "lwjysr_dynrow", ResManager.loadKDString("收入", "OtherTransSummaryEnum_8", "taxc-ictm")),
                            new OtherTransSummaryDynRowDto("lwjy_jwzcdynrow", 16, "lwjy_jwzcqtdynrow", 22, "lwjy_jnzcdynrow", 23, "lwjy_jnzcqtdynrow", 29, "lwjyzc_dynrow", ResManager.loadKDString("支出", "OtherTransSummaryEnum_9", "taxc-ictm")))
                    .collect(Collectors.toList())),

    /**
     * The lone semicolon ends the constant list so that the members below can follow.
     */
    ;


    public String getName() {
        return name.loadKDString();
    }

    /**
     * Returns the stored list itself, not a copy, so a caller changing it would change what every
     * later caller of this constant sees.
     */
    public List<OtherTransSummaryDynRowDto> getDynRows() {
        return dynRows;
    }

    private MultiLangEnumBridge name;
    private List<OtherTransSummaryDynRowDto> dynRows;

    /**
     * Keeps both arguments as given; every constant passes a list of exactly two descriptors, in
     * the order they were listed.
     */
    OtherTransSummaryEnum(MultiLangEnumBridge name, List<OtherTransSummaryDynRowDto> dynRows) {
        this.name = name;
        this.dynRows = dynRows;
    }
}
