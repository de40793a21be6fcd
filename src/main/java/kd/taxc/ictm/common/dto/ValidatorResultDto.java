/*
 * Pairs a passed flag with its failure message; the flag is a boxed Boolean, so a null passed in
 * comes back out as null.
 */
package kd.taxc.ictm.common.dto;

/**
 * 校验结果：是否通过，不通过时的提示信息
 */
public class ValidatorResultDto {

    private Boolean success;
    private String tipMessage;

    public ValidatorResultDto(Boolean success, String tipMessage) {
        this.success = success;
        this.tipMessage = tipMessage;
    }

    public Boolean getSuccess() {
        return success;
    }

    public String getTipMessage() {
        return tipMessage;
    }
}
