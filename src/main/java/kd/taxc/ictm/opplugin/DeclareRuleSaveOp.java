/*
 * Adds field checks to the save operation of a declaration-rule record, through a validator that
 * acts only when the operation key is "save". The number of the referenced rule purpose decides
 * which fields are required. RPT requires transaction type, transaction content, transaction
 * direction and business name. NRPT requires the same except content. EP, IPS and CPS require only
 * the item name. Any other purpose, or none, adds no errors. Each missing field adds its own
 * message, so one record can collect several errors in a single save.
 */
package kd.taxc.ictm.opplugin;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.validate.AbstractValidator;

public class DeclareRuleSaveOp extends AbstractOperationServicePlugIn {

    @Override
    public void onAddValidators(AddValidatorsEventArgs e) {
        // A new validator instance is registered each time validators are collected for the
        // operation.
        e.getValidators().add(new DeclareRuleSaveValidator());
    }

    /**
     * Reads dataEntities and getOperateKey from the AbstractValidator base, so it only has data
     * once the platform runs it.
     */
    private static class DeclareRuleSaveValidator extends AbstractValidator {
        @Override
        public void validate() {
            // Other operation keys bound to this plugin pass through with no checks.
            if (StringUtils.equals("save", getOperateKey())) {
                // Every entity is checked on its own. All of its fields are read up front, even
                // though each purpose branch uses only some of them.
                for (ExtendedDataEntity dataEntity : this.dataEntities) {
                    DynamicObject rulepurpose = dataEntity.getDataEntity().getDynamicObject("rulepurpose");
                    DynamicObject transactiontype = dataEntity.getDataEntity().getDynamicObject("transactiontype");
                    DynamicObjectCollection transactioncontent = dataEntity.getDataEntity().getDynamicObjectCollection("transactioncontent");
                    String transactiondirection = dataEntity.getDataEntity().getString("transactiondirection");
                    String name = dataEntity.getDataEntity().getString("bizname");
                    DynamicObject itemname = dataEntity.getDataEntity().getDynamicObject("itemname");
                    // With no rule purpose selected, nothing is required and the record passes.
                    if (rulepurpose != null) {
                        if ("RPT".equals(rulepurpose.getString("number"))) {
                            if (transactiontype == null) {
                                this.addErrorMessage(dataEntity, String.format(ResManager.loadKDString("请按要求填写交易类型", "DeclareRuleSaveOp_0", "taxc-ictm")));
                            }
                            // Only a present but empty content collection is flagged; a null
                            // collection adds no message.
                            if (transactioncontent != null && transactioncontent.size() == 0) {
                                this.addErrorMessage(dataEntity, String.format(ResManager.loadKDString("请按要求填写交易内容", "DeclareRuleSaveOp_1", "taxc-ictm")));
                            }
                            if (StringUtils.isEmpty(transactiondirection)) {
                                this.addErrorMessage(dataEntity, String.format(ResManager.loadKDString("请按要求填写交易方向", "DeclareRuleSaveOp_2", "taxc-ictm")));
                            }
                            if (StringUtils.isEmpty(name)) {
                                this.addErrorMessage(dataEntity, String.format(ResManager.loadKDString("请按要求填写业务名称", "DeclareRuleSaveOp_3", "taxc-ictm")));
                            }
                        } else if ("NRPT".equals(rulepurpose.getString("number"))) {
                            if (transactiontype == null) {
                                this.addErrorMessage(dataEntity, String.format(ResManager.loadKDString("请按要求填写交易类型", "DeclareRuleSaveOp_0", "taxc-ictm")));
                            }
                            if (StringUtils.isEmpty(transactiondirection)) {
                                this.addErrorMessage(dataEntity, String.format(ResManager.loadKDString("请按要求填写交易方向", "DeclareRuleSaveOp_2", "taxc-ictm")));
                            }
                            if (StringUtils.isEmpty(name)) {
                                this.addErrorMessage(dataEntity, String.format(ResManager.loadKDString("请按要求填写业务名称", "DeclareRuleSaveOp_3", "taxc-ictm")));
                            }
                        } else if ("EP".equals(rulepurpose.getString("number")) || "IPS".equals(rulepurpose.getString("number")) || "CPS".equals(rulepurpose.getString("number"))) {
                            if (itemname == null) {
                                this.addErrorMessage(dataEntity, String.format(ResManager.loadKDString("请按要求填写项目名称", "DeclareRuleSaveOp_4", "taxc-ictm")));
                            }
                        }
                    }
                }
            }
        }
    }
}
