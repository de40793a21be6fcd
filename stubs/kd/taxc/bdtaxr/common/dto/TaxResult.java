// Stand-in for the tax base layer of the host platform (not the real one): the result of a base-layer query.
package kd.taxc.bdtaxr.common.dto;

public class TaxResult<T> {
    private final T data;

    public TaxResult(T data) {
        this.data = data;
    }

    public T getData() {
        return data;
    }
}
