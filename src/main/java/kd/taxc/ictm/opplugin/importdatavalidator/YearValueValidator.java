/*
 * Chain link that rejects records whose year is later than the current calendar year; earlier and
 * current years pass to the next link.
 */
package kd.taxc.ictm.opplugin.importdatavalidator;

import java.util.Date;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.taxc.ictm.common.dto.ValidatorResultDto;
import kd.taxc.ictm.common.util.DateUtils;

public class YearValueValidator extends AbstractImportDataValidator {

    @Override
    public ValidatorResultDto doValidate(DynamicObject data, Map<String, Object> extendParams) {
        //不可晚于当前年份
        int year = DateUtils.getYear(data.getDate("year"));
        // Only years are compared, so when the current year is 2024, a record year of 2024 passes
        // and 2025 fails.
        int nowYear = DateUtils.getYear(new Date());
        if (year > nowYear) {
            return new ValidatorResultDto(false, ResManager.loadKDString("年度为未来年度", "YearValueValidator_0", "taxc-ictm"));
        }
        return doNextValidate(data, extendParams);
    }
}
