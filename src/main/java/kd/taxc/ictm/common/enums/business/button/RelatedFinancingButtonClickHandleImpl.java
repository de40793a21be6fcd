/*
 * Handles the related financing button. Each selected row index becomes
 * "dataRowDimension#rowIndex". Rows whose agreed interest rate or interest amount is not positive
 * are rejected. The principal is then derived as interest divided by rate, and the start and end
 * date cells are set to the first and last day of the year containing the request's period start.
 * All cells are addressed by "row#column" keys built from the fixed column dimension fields.
 */
package kd.taxc.ictm.common.enums.business.button;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.resource.ResManager;
import kd.taxc.bdtaxr.common.declare.model.request.DeclareRequestModel;
import kd.taxc.ictm.common.enums.ButtonEnum;
import kd.taxc.ictm.common.util.DateUtils;

import org.apache.commons.collections4.CollectionUtils;

/**
 * 按钮点击处理 --关联融资
 */
public class RelatedFinancingButtonClickHandleImpl implements ButtonClickHandle {

	/** 约定利率 **/
	private String agreeInterestRateColDimension = "glzjrt_ydll";
	/** 交易金额（利息） **/
	private String transAmountColDimension = "glzjrt_jyjelx";
	/** 借贷金额（本金） **/
	private String loanAmountColDimension = "glzjrt_jdjebj";
	/** 起始日期 **/
	private String yearStartDateColDimension = "glzjrt_startdate";
	/** 结束日期 **/
	private String yearEndDateColDimension = "glzjrt_enddate";

	/**
	 * 获取要进行处理的数据
	 */
	@Override
	public List<String> getRowDimensions(ButtonEnum buttonEnum, List<String> rowIndexes) {
		// With data row dimension D and index "3" this yields "D#3". verifyButtonClick later
		// recovers "3" through split("#")[1].
		return rowIndexes.stream().map(rowIndex -> buttonEnum.getDataRowDimension() + "#" + rowIndex).collect(Collectors.toList());
	}

	/**
	 * 校验按钮点击
	 *
	 * @param buttonEnum               click事件枚举
	 * @param handleDataRowDimensions  行维度
	 * @param dataMap                 数据
	 **/
	@Override
	public Map.Entry<Boolean, String> verifyButtonClick(ButtonEnum buttonEnum,
			List<String> handleDataRowDimensions, Map<String, String> dataMap) {
		// The single-entry map only supplies the returned Map.Entry. Null means every check
		// passed.
		Map<Boolean, String> result = new HashMap<Boolean, String>(1);

		if (CollectionUtils.isEmpty(handleDataRowDimensions)) {
			result.put(false, ResManager.loadKDString("请选择要执行的数据", "RelatedFinancingButtonClickHandleImpl_0", "taxc-ictm"));
			return result.entrySet().stream().findFirst().get();
		}

		// 约定利率
		List<String> agreeInterestRateLessThanZeroRowIndexes = new ArrayList<>(8);
		// 交易金额（利息）
		List<String> transAmountLessThanZeroRowIndexes = new ArrayList<>(8);
		// All rows are scanned before reporting, so the message names every offending row. Zero
		// counts as failing, which also keeps the later division from dividing by a zero rate.
		for (String handleDataRowDimension : handleDataRowDimensions) {
			// 约定利率 <=0
			if (new BigDecimal(dataMap.get(handleDataRowDimension + "#" + this.agreeInterestRateColDimension)).compareTo(BigDecimal.ZERO) <= 0) {
				// Index 1 is the row index only while the data row dimension itself contains no
				// "#".
				agreeInterestRateLessThanZeroRowIndexes.add(handleDataRowDimension.split("#")[1]);
			}
			// 交易金额（利息） <= 0
			if (new BigDecimal(dataMap.get(handleDataRowDimension + "#" + this.transAmountColDimension)).compareTo(BigDecimal.ZERO) <= 0) {
				transAmountLessThanZeroRowIndexes.add(handleDataRowDimension.split("#")[1]);
			}
		}

		// Rate failures are reported first. Interest failures surface only when every rate is
		// positive. Rows 2 and 5 would be listed as "2、5".
		if (agreeInterestRateLessThanZeroRowIndexes.size() > 0) {
			result.put(false,
					String.format(
							ResManager.loadKDString("第%1$s行约定利率非正数，请修改", "RelatedFinancingButtonClickHandleImpl_1", "taxc-ictm"),
							String.join("、", agreeInterestRateLessThanZeroRowIndexes)));
			return result.entrySet().stream().findFirst().get();
		}

		if (transAmountLessThanZeroRowIndexes.size() > 0) {
			result.put(false,
					String.format(
							ResManager.loadKDString("第%1$s行交易金额（利息）非正数，请修改", "RelatedFinancingButtonClickHandleImpl_2", "taxc-ictm"),
							String.join("、", transAmountLessThanZeroRowIndexes)));
			return result.entrySet().stream().findFirst().get();
		}
		return null;
	}

	/**
	 * 按钮点击数据的修改
	 *
	 * @param requestModel            请求参数
	 * @param buttonEnum              click事件枚举
	 * @param handleDataRowDimensions 修改项维度
	 * @param dataMap                 数据
	 **/
	@Override
	public Map<String, String> buttonClickChangeData(DeclareRequestModel requestModel, ButtonEnum buttonEnum,
													 List<String> handleDataRowDimensions, Map<String, String> dataMap) {
		// Three cells are written per row: principal, start date and end date.
		Map<String, String> result = new HashMap<>(handleDataRowDimensions.size() * 3);

		// The year bounds are computed once from getSkssqq and reused for every row.
		Date startDate = DateUtils.stringToDate(requestModel.getSkssqq());
		String yearStartDateStr = DateUtils.format(DateUtils.getFirstDateOfYear(startDate));
		String yearEndDateStr = DateUtils.format(DateUtils.getLastDateOfYear(startDate));
		for (String handleDataRowDimension : handleDataRowDimensions) {
			// The principal is divided at scale 18 with HALF_UP, and the rate is used as stored.
			// Interest 50 with rate 0.05 gives 1000, while a rate stored as 5 would give 10.
			String rowDimension = handleDataRowDimension + "#";
			// 借贷金额（本金）=交易金额（利息）/约定利率
			result.put(rowDimension + this.loanAmountColDimension,
					new BigDecimal(dataMap.get(rowDimension + this.transAmountColDimension)).divide(new BigDecimal(dataMap.get(rowDimension + this.agreeInterestRateColDimension)), 18, RoundingMode.HALF_UP).toString());
			// 起始日期
			result.put(rowDimension + this.yearStartDateColDimension, yearStartDateStr);
			// 结束日期
			result.put(rowDimension + this.yearEndDateColDimension, yearEndDateStr);
		}
		// The interest and rate cells are left unchanged; only the derived cells are returned.
		return result;
	}
}
