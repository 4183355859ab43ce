package cc.pelnotra.baseframe.http;

/**
 * Each name maps to the Volley priority of the same name.
 */
public enum HttpRequestPriority {
	// 普通
	NORMAL,
	// 低
	LOW,
	// 立即执行
	IMMEDIATE,
	// 高
	HIGH
}
