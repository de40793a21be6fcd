/*
 * Validates member settle records for the delete, changemethod and save operations, rejecting
 * records whose stored organization is outside the organizations the user may access. On save, it
 * also rejects a new date range that overlaps another record of the same organization. For records
 * stored with datagenermethod "gzqs" whose range changed, it recomputes the settle amounts for the
 * new range. The recomputation gathers organization IDs, tax mains, and customer and supplier
 * account maps through SettleFacility and IctmTaxMainCommonBusiness, runs fetchRuleValue on the
 * stored copy, and copies the resulting amounts onto the record being saved.
 */
package kd.taxc.ictm.opplugin.settle;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.validate.AbstractValidator;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.taxc.ictm.business.taxmain.IctmTaxMainCommonBusiness;
import kd.taxc.ictm.common.constant.IctmEntityConstant;
import kd.taxc.ictm.formplugin.settle.SettleFacility;

public class MemberEntitySettleOp extends AbstractOperationServicePlugIn {

    @Override
    public void onAddValidators(AddValidatorsEventArgs e) {
        // The list is fetched once when validators are added and captured by the validator, so
        // every record and operation in this run is checked against the same list.
        List<Long> orgIds = SettleFacility.getOrgListHasPermissionAll();
        e.getValidators().add(new AbstractValidator() {
            @Override
            public void validate() {
                // getOperateKey selects the rule set; any other operation key passes with no
                // checks.
                if (StringUtils.equals("delete", getOperateKey())) {
                    for (ExtendedDataEntity dataEntity : dataEntities) {
                        long id = dataEntity.getDataEntity().getLong("id");
                        // The permission check uses the stored record's organization, loaded by
                        // id, not the organization on the incoming data.
                        DynamicObject memberSettle = BusinessDataServiceHelper.loadSingle(id, "ictm_member_settle");
                        if(!orgIds.contains(memberSettle.getLong("org.id"))){
                            String number = memberSettle.getString("org.number");
                            addErrorMessage(dataEntity, String.format(ResManager.loadKDString("仅用户有权限的成员实体数据可删除，当前数据不符合条件: %s","MemberEntitySettleOp_0", "taxc-ictm"),number));
                        }
                    }
                }else if ("changemethod".equalsIgnoreCase(getOperateKey())) {
                    for (ExtendedDataEntity dataEntity : dataEntities) {
                        long id = dataEntity.getDataEntity().getLong("id");
                        DynamicObject memberSettle = BusinessDataServiceHelper.loadSingle(id, "ictm_member_settle");
                        if(!orgIds.contains(memberSettle.getLong("org.id"))){
                            String number = memberSettle.getString("org.number");
                            addErrorMessage(dataEntity, String.format(ResManager.loadKDString("仅用户有权限的成员实体数据可变更数据生成方式，当前数据不符合条件 %s","MemberEntitySettleOp_1", "taxc-ictm"),number));
                        }
                    }
                }else if("save".equalsIgnoreCase(getOperateKey())){
                    for(ExtendedDataEntity dataEntity:dataEntities){
                        long id = dataEntity.getDataEntity().getLong("id");
                        DynamicObject memberSettle = BusinessDataServiceHelper.loadSingle(id, "ictm_member_settle");
                        // A permission failure adds a message but does not skip the date checks
                        // below.
                        if(!orgIds.contains(memberSettle.getLong("org.id"))){
                            String number = memberSettle.getString("org.number");
                            addErrorMessage(dataEntity, String.format(ResManager.loadKDString("仅用户有权限的成员实体数据可编辑，当前数据不符合条件: %s","MemberEntitySettleOp_2", "taxc-ictm"),number));
                        }
                        Date startDate = dataEntity.getDataEntity().getDate("startdate");
                        Date endDate = dataEntity.getDataEntity().getDate("enddate");
                        Date startDateOfDb = memberSettle.getDate("startdate");
                        Date endDateOfDb = memberSettle.getDate("enddate");
                        // Overlap checking and recalculation happen only when the new and stored
                        // start and end dates are all present.
                        if(!(startDate==null || endDate==null || startDateOfDb==null || endDateOfDb==null)){
                            QFilter dateFilter = SettleFacility.getDateFilter(startDate,endDate);
                            dateFilter.and("org","=",memberSettle.getLong("org.id"));
                            // Excluding this record's own id keeps it from matching its own stored
                            // range.
                            dateFilter.and("id","!=",memberSettle.getLong("id"));
                            if( QueryServiceHelper.exists("ictm_member_settle",dateFilter.toArray())){
                                addErrorMessage(dataEntity, ResManager.loadKDString("同一组织下，数据涵盖期间内存在其他台账数据","MemberEntitySettleOp_3","taxc-ictm"));
                            }else{
                                // Only records whose stored generation method is "gzqs" are
                                // recalculated; other records keep the amounts they already carry.
                                if(!"gzqs".equalsIgnoreCase(memberSettle.getString("datagenermethod"))){
                                    continue;
                                }
                                // compareTo equality needs identical instants, so the same days
                                // with a different time of day still count as a changed range.
                                if(startDate.compareTo(startDateOfDb) == 0 && endDate.compareTo(endDateOfDb) == 0){
                                    continue;
                                }
                                List<Long> singleOrgIds = new ArrayList<>(8);
                                singleOrgIds.add(memberSettle.getLong("org.id"));
                                List<Long> allOrgIds = SettleFacility.getAllOrgIds(startDate, endDate,singleOrgIds);
                                List<DynamicObject> allTaxMains = IctmTaxMainCommonBusiness.getAllTaxMainByOrgId(allOrgIds);
                                Map<Long, Long> acctcustomerMap = SettleFacility.getAcctcustomerMap(allTaxMains);
                                Map<Long, Long> acctsupplierMap = SettleFacility.getAcctsupplierMap(allTaxMains);
                                // The new dates go onto the loaded copy so that fetchRuleValue
                                // works on the edited period rather than the stored one.
                                memberSettle.set("startdate",startDate);
                                memberSettle.set("enddate",endDate);
                                SettleFacility.fetchRuleValue(memberSettle,acctcustomerMap,acctsupplierMap,false,false);
                                // Each amount and its "cny" counterpart is copied from the working
                                // copy to the record being saved, with null written as zero; the
                                // recalculated values reach the save only through these sets.
                                for (String fieldName : IctmEntityConstant.SETTLE_NUM_FIELDS) {
                                    BigDecimal result = memberSettle.getBigDecimal(fieldName);
                                    result = result == null ? BigDecimal.ZERO : result;
                                    dataEntity.getDataEntity().set(fieldName,result);
                                    BigDecimal resultCny = memberSettle.getBigDecimal(fieldName+"cny");
                                    resultCny = resultCny == null ? BigDecimal.ZERO : resultCny;
                                    dataEntity.getDataEntity().set(fieldName+"cny",resultCny);
                                }
                                // Computed from the entity's values after the copy loop; for
                                // example, allincome 1000 and relateincome 300 give
                                // nonrelateincome 700.
                                BigDecimal nonrelateincome = dataEntity.getDataEntity().getBigDecimal("allincome")
                                        .subtract(dataEntity.getDataEntity().getBigDecimal("relateincome"));
                                dataEntity.getDataEntity().set("nonrelateincome",nonrelateincome);
                            }
                        }
                    }
                }
            }
        });
    }

}
