/*
 * Handles a button click on the equity investment situation table. Selected row indexes are mapped
 * to row dimensions. A reference row named by the ButtonEnum is then validated, and each selected
 * row's total is split across four columns in the same proportions as that reference row. Cells
 * are read from and written to maps keyed "rowDimension#colDimension", using the five column
 * dimensions passed to the constructor. The split divides by the reference row total, which
 * verification rejects when it is zero or does not equal the four columns' sum.
 */
package kd.taxc.ictm.common.enums.business.button;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.resource.ResManager;
import kd.taxc.bdtaxr.common.declare.model.request.DeclareRequestModel;
import kd.taxc.ictm.common.constant.MultiLangEnumBridge;
import kd.taxc.ictm.common.enums.ButtonEnum;
import kd.taxc.ictm.common.enums.EquityInvestmentSituationRowDimensionEnum;

import org.apache.commons.collections4.CollectionUtils;

/**
 * 按钮点击处理 --股权投资情况
 */
public class EquityInvestmentSituationButtonClickHandleImpl implements ButtonClickHandle {

	/**
	 * Each of these is the column half of a dataMap key: four are the component columns and
	 * totalColDimension holds their sum.
	 */
	protected String abroadRelatedTransColDimension;
	protected String abroadNonRelatedTransColDimension;
	protected String domesticRelatedTransColDimension;
	protected String domesticNonRelatedTransColDimension;
	protected String totalColDimension;

	public EquityInvestmentSituationButtonClickHandleImpl(String abroadRelatedTransColDimension,
														  String abroadNonRelatedTransColDimension, String domesticRelatedTransColDimension,
														  String domesticNonRelatedTransColDimension, String totalColDimension) {
		this.abroadRelatedTransColDimension = abroadRelatedTransColDimension;
		this.abroadNonRelatedTransColDimension = abroadNonRelatedTransColDimension;
		this.domesticRelatedTransColDimension = domesticRelatedTransColDimension;
		this.domesticNonRelatedTransColDimension = domesticNonRelatedTransColDimension;
		this.totalColDimension = totalColDimension;
	}

	/**
	 * 获取要进行处理的数据
	 */
	@Override
	public List<String> getRowDimensions(ButtonEnum buttonEnum, List<String> rowIndexes) {
		// The output keeps the input order, one row dimension per index, so callers can pair
		// results with the indexes they passed.
		List<String> result = new ArrayList<>(rowIndexes.size());

		for (String rowIndex : rowIndexes) {
			EquityInvestmentSituationRowDimensionEnum invest = EquityInvestmentSituationRowDimensionEnum.getEnumValueByRowIndex(rowIndex);
			result.add(invest.getRowDimension());
		}
		return result;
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
		// This single-entry map only supplies the returned Map.Entry. The first two failures use
		// key false and the negative-proportion case uses key true.
		Map<Boolean, String> result = new HashMap<Boolean, String>(1);

		if (CollectionUtils.isEmpty(handleDataRowDimensions)) {
			result.put(false, ResManager.loadKDString("请选择要执行的数据", "EquityInvestmentSituationButtonClickHandleImpl_0", "taxc-ictm"));
			return result.entrySet().stream().findFirst().get();
		}

		List<MultiLangEnumBridge> tipMessages = buttonEnum.getTipMessages();
		// The checks read the reference row from the ButtonEnum, not the selected rows.
		// handleDataRowDimensions is only tested for emptiness.
		String dataRowDimensionSplit = buttonEnum.getDataRowDimension() + "#";
		BigDecimal sumValue = new BigDecimal(dataMap.get(dataRowDimensionSplit + this.abroadRelatedTransColDimension))
				.add(new BigDecimal(dataMap.get(dataRowDimensionSplit + this.abroadNonRelatedTransColDimension)))
				.add(new BigDecimal(dataMap.get(dataRowDimensionSplit + this.domesticRelatedTransColDimension)))
				.add(new BigDecimal(dataMap.get(dataRowDimensionSplit + this.domesticNonRelatedTransColDimension)));
		// compareTo ignores scale, so "100" and "100.00" match. For example, parts 30, 20, 40 and
		// 10 sum to 100 and pass against a total of 100.
		if (sumValue.compareTo(new BigDecimal(dataMap.get(dataRowDimensionSplit + this.totalColDimension))) != 0) {
			result.put(false, tipMessages.get(0).loadKDString());
			return result.entrySet().stream().findFirst().get();
		}
		// A zero total is rejected here because buttonClickChangeData divides every part by this
		// value.
		if (new BigDecimal(dataMap.get(dataRowDimensionSplit + this.totalColDimension)).compareTo(BigDecimal.ZERO) == 0) {
			result.put(false, tipMessages.get(1).loadKDString());
			return result.entrySet().stream().findFirst().get();
		}
		String proportionRowDimensionSplit = buttonEnum.getProportionRowDimension() + "#";
		// The proportion row is a separate row dimension. Any negative component returns the third
		// tip message, so getTipMessages needs at least three entries for this path.
		if (new BigDecimal(dataMap.get(proportionRowDimensionSplit + this.abroadRelatedTransColDimension)).compareTo(BigDecimal.ZERO) < 0
				|| new BigDecimal(dataMap.get(proportionRowDimensionSplit + this.abroadNonRelatedTransColDimension)).compareTo(BigDecimal.ZERO) < 0
				|| new BigDecimal(dataMap.get(proportionRowDimensionSplit + this.domesticRelatedTransColDimension)).compareTo(BigDecimal.ZERO) < 0
				|| new BigDecimal(dataMap.get(proportionRowDimensionSplit + this.domesticNonRelatedTransColDimension)).compareTo(BigDecimal.ZERO) < 0) {
			result.put(true, tipMessages.get(2).loadKDString());
			return result.entrySet().stream().findFirst().get();
		}
		// Null signals that every check passed.
		return null;
	}

	/**
	 * 按钮点击数据的修改
	 *
	 * @param requestModel            请求参数
	 * @param buttonEnum              click事件枚举
	 * @param handleDataRowDimensions 修改项维度（行）
	 * @param dataMap                 数据
	 **/
	@Override
	public Map<String, String> buttonClickChangeData(DeclareRequestModel requestModel, ButtonEnum buttonEnum,
													 List<String> handleDataRowDimensions, Map<String, String> dataMap) {
		// Each selected row produces exactly four output cells.
		Map<String, String> result = new HashMap<>(4 * handleDataRowDimensions.size());

		String dataRowDimension = buttonEnum.getDataRowDimension() + "#";
		for (String handleDataRowDimension : handleDataRowDimensions) {
			// 当前行总计
			BigDecimal totalValue = new BigDecimal(dataMap.get(handleDataRowDimension + "#" + this.totalColDimension));
			// The reference total is the same for every row. Verification has already ensured it
			// is nonzero and equal to the sum of its parts.
			BigDecimal buttonTotalValue = new BigDecimal(dataMap.get(dataRowDimension + this.totalColDimension));
			// Each ratio is taken at scale 30 before multiplying, and the product is rounded to 2
			// decimals. For example, with total 100 and reference parts 1, 1, 1, 0 over 3, each of
			// the first three becomes 33.33.
			BigDecimal abroadRelatedTransValue = totalValue.multiply(new BigDecimal(dataMap.get(dataRowDimension + this.abroadRelatedTransColDimension)).divide(buttonTotalValue, 30, RoundingMode.HALF_UP))
					.setScale(2, RoundingMode.HALF_UP);
			BigDecimal abroadNonRelatedTransValue = totalValue.multiply(new BigDecimal(dataMap.get(dataRowDimension + this.abroadNonRelatedTransColDimension)).divide(buttonTotalValue, 30, RoundingMode.HALF_UP))
					.setScale(2, RoundingMode.HALF_UP);
			BigDecimal domesticRelatedTransValue = totalValue.multiply(new BigDecimal(dataMap.get(dataRowDimension + this.domesticRelatedTransColDimension)).divide(buttonTotalValue, 30, RoundingMode.HALF_UP))
					.setScale(2, RoundingMode.HALF_UP);
			BigDecimal domesticNonRelatedTransValue = totalValue.multiply(new BigDecimal(dataMap.get(dataRowDimension + this.domesticNonRelatedTransColDimension)).divide(buttonTotalValue, 30, RoundingMode.HALF_UP))
					.setScale(2, RoundingMode.HALF_UP);

			// 差异值
			BigDecimal diffValue = totalValue.subtract(abroadRelatedTransValue).subtract(abroadNonRelatedTransValue).subtract(domesticRelatedTransValue).subtract(domesticNonRelatedTransValue);
			// The rounding leftover is added to the first nonzero value among the first three
			// parts only. In the example the diff is 0.01, so abroadRelated becomes 33.34. If
			// those three are all zero, the diff stays unabsorbed.
			if (diffValue.compareTo(BigDecimal.ZERO) != 0) {
				if (abroadRelatedTransValue.compareTo(BigDecimal.ZERO) != 0) {
					abroadRelatedTransValue = abroadRelatedTransValue.add(diffValue);
				} else if (abroadNonRelatedTransValue.compareTo(BigDecimal.ZERO) != 0) {
					abroadNonRelatedTransValue = abroadNonRelatedTransValue.add(diffValue);
				} else if (domesticRelatedTransValue.compareTo(BigDecimal.ZERO) != 0) {
					domesticRelatedTransValue = domesticRelatedTransValue.add(diffValue);
				}
			}

			result.put(handleDataRowDimension + "#" + this.abroadRelatedTransColDimension, abroadRelatedTransValue.toString());
			result.put(handleDataRowDimension + "#" + this.abroadNonRelatedTransColDimension, abroadNonRelatedTransValue.toString());
			result.put(handleDataRowDimension + "#" + this.domesticRelatedTransColDimension, domesticRelatedTransValue.toString());
			result.put(handleDataRowDimension + "#" + this.domesticNonRelatedTransColDimension, domesticNonRelatedTransValue.toString());
		}
		// The total column is not written back; only the four component cells are returned.
		return result;
	}
}
