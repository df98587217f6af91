/*
 * Ways backgrounds or text cycle, each with the integer code used in pack maps. fromValue maps a
 * code back and yields null for unknown codes.
 */
package com.norromex.xuan.font;

import java.util.HashMap;
import java.util.Map;

public enum SwitchMode {
	RANDOM(1), // 随机
	SEQUENCE(2), // 顺序
	SEQUENCE_PLUS_FRAME(3), // 顺序、从帧开始
	SAME(4);// 一样
	private static final Map byValue = new HashMap();
	static {
		for (SwitchMode s : SwitchMode.values())
			byValue.put(s.value, s);
	}

	int value;

	private SwitchMode(int v) {
		this.value = v;
	}

	public static SwitchMode fromValue(int value) {
		return (SwitchMode) byValue.get(value);
	}
}
