package cn.jj.util.model;

/** An out-parameter: the callee sets the value, the caller reads it afterwards. */
public class ValueHolder<T> {
	private T value;

	public T getValue() {
		return value;
	}

	public void setValue(T value) {
		this.value = value;
	}
}
