/*
 * Validates related-party records when an operation runs, and adds an error message to each record
 * that breaks either of two rules. The first rule covers records whose datasrc is "ksxz" and whose
 * type and area numbers are not "2" and "156": they must fill every field listed in
 * CHECK_FIELD_KEY. For that rule, getFieldNameMap turns the field keys into localized display
 * names, and getEmptyFieldName picks out the blank or zero fields, which are joined into one
 * message. The second rule covers records of type "2" in area "156" with ID type "201": they must
 * carry an ID number of exactly 18 characters.
 */
package kd.taxc.ictm.opplugin.party;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.ObjectUtils;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.EntityType;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.validate.AbstractValidator;
import kd.taxc.ictm.common.util.EmptyCheckUtils;

public class RelatedPartyOp extends AbstractOperationServicePlugIn {
    /** 校验的字段*/
    private static final String CHECK_FIELD_KEY = "legalperson,alonecal,individualrpt,recordingcurrency,registercurrency,registervalue,totalcurrency,totalvalue,paystartdate,payenddate,taxtype,businessplace,businessscope";

    @Override
    public void onAddValidators(AddValidatorsEventArgs e) {
        // The anonymous validator loops over dataEntities, and a failed rule attaches a message to
        // that record without stopping the loop, so one record can collect errors from both rules.
        e.getValidators().add(new AbstractValidator() {
            @Override
            public void validate() {
                for (ExtendedDataEntity dataEntity : dataEntities) {
                    // 数据来源
                    String datasource = dataEntity.getDataEntity().getString("datasrc");
                    //关联方类型
                    DynamicObject type = dataEntity.getDataEntity().getDynamicObject("type");
                    //关联方所在区域
                    DynamicObject area = dataEntity.getDataEntity().getDynamicObject("area");
                    String idtypeNumber = dataEntity.getDataEntity().getString("idtype.number");
                    String idnumber = dataEntity.getDataEntity().getString("idnumber");
                    // The required-field rule applies only when both type and area are set; a
                    // record missing either one skips this rule entirely.
                    if ("ksxz".equals(datasource) && EmptyCheckUtils.isNotEmpty(area) && EmptyCheckUtils.isNotEmpty(type)) {
                        // 类型编码非2、所在区域非中国(156)的，校验必填字段
                        if (!"2".equals(type.getString("number")) && !"156".equals(area.getString("number"))) {
                            List<String> keyList = Arrays.asList(CHECK_FIELD_KEY.split(","));
                            // Display names are read from the related-party entity's metadata each
                            // time a record reaches this point.
                            Map<String, String> fieldNameMap = getFieldNameMap("ictm_related_party");
                            List<String> fieldNameList = getEmptyFieldName(keyList, fieldNameMap, dataEntity.getDataEntity());
                            if (fieldNameList.size() > 0) {
                                // Names follow CHECK_FIELD_KEY order; for example, missing
                                // legalperson and taxtype give their two display names joined by 、
                                // inside the message.
                                String msg = String.join("、", fieldNameList);
                                this.addErrorMessage(dataEntity, String.format(ResManager.loadKDString("请填写 %s。", "RelatedPartyOp_0", "taxc-ictm"), msg));
                            }
                        }
                    }
                    //类型编码为2、所在区域为中国(156)、证件种类为201(身份证)的，证件号码校验18位
                    if(!ObjectUtils.isEmpty(idtypeNumber) && !ObjectUtils.isEmpty(type) && !(ObjectUtils.isEmpty(area))){
                        // All three codes must match; if any one differs, or if idtype, type or
                        // area is empty, idnumber is not checked.
                        if("2".equals(type.getString("number"))&& "156".equals(area.getString("number")) && "201".equals(idtypeNumber)){
                            if(ObjectUtils.isEmpty(idnumber)){
                                this.addErrorMessage(dataEntity, String.format(ResManager.loadKDString("请填写身份证件号码。", "RelatedPartyOp_1", "taxc-ictm")));
                            }else if(!ObjectUtils.isEmpty(idnumber) && idnumber.length() != 18){
                                // length() counts characters, so a 17- or 19-character value
                                // fails, while any 18 characters pass with no check of their
                                // content.
                                this.addErrorMessage(dataEntity, String.format(ResManager.loadKDString("境内自然人关联方居民身份证号码仅允许录入18位字符数数据，请修改。", "RelatedPartyOp_2", "taxc-ictm")));
                            }
                        }
                    }
                }
            }
        });
    }

    /**
     * 获取实体字段名称
     * @param entityName 实体名称
     */
    private Map<String,String> getFieldNameMap(String entityName){
        MainEntityType entityType = EntityMetadataCache.getDataEntityType(entityName);
        Map<String, EntityType> entityMap = entityType.getAllEntities();
        // getAllEntities is keyed by entity name, and the entry under entityName itself supplies
        // the header-level properties; properties without a display name are left out of the map.
        DataEntityPropertyCollection pros =  entityMap.get(entityName).getProperties();
        Map<String,String> fieldMap = pros.stream().filter(p -> p.getDisplayName()!=null)
                .collect(Collectors.toMap(o -> o.getName(),o -> o.getDisplayName().getLocaleValue()));
        return fieldMap;
    }

    /**
     * 获取为空的字段名称、字段值为0的名称
     */
    private List<String> getEmptyFieldName(List<String> keyList, Map<String, String> fieldNameMap, DynamicObject dynamicObject){
        List<String> fieldNameList = new ArrayList<>(keyList.size());
        for (String key : keyList) {
            Object obj = dynamicObject.get(key);
            // Zero is tested with compareTo after converting through String.valueOf, so 0, 0.00
            // and 0E+2 all count as unfilled; values that are not BigDecimal are judged by
            // EmptyCheckUtils alone.
            if(EmptyCheckUtils.isEmpty(obj) || (obj instanceof BigDecimal && BigDecimal.ZERO.compareTo(new BigDecimal(String.valueOf(obj))) == 0) ){
                fieldNameList.add(fieldNameMap.get(key));
            }
        }
        return fieldNameList;
    }


    
}
