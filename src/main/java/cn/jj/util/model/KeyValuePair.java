package cn.jj.util.model;

import cn.jj.sdkcomtools.utils.Container.Pair;

/** A string key with its string value, as the JSON and command builders take them. */
public class KeyValuePair extends Pair<String, String> {

	private KeyValuePair(String key, String value) {
		super(key, value);
	}

	public static KeyValuePair create(String key, String value) {
		return new KeyValuePair(key, value);
	}
}
