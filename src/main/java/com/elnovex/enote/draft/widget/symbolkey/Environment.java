/*
 * Defines shared int and String constants for the symbol keyboard: task and IME message codes, key
 * function codes, key types, key table ids, base string codes, candidate limits, delete action
 * strings, screen widths and quote bit masks. It holds no state and no behavior, so other classes
 * only read and compare these values.
 */
package com.elnovex.enote.draft.widget.symbolkey;

public class Environment {
	public static final String TAG = "[SymbolKey]";

	/** 状态代码 **/
	public static final int TASKCODE_INVALID = 0;
	public static final int TASKCODE_HWRECOGNIZE = 1;
	public static final int TASKCODE_BASEPREDICT = 2;

	/** IME消息代码 **/
	public static final int IMEMSG_CHANGEKEYBD = 1;
	public static final int IMEMSG_BASEPREDICT = 2;
	public static final int IMEMSG_SHIFTMODE = 3;

	/** 按键功能代码 **/
	public static final int KEYFUNC_MAXNUM = 30;

	public static final int KEYFUNC_CLOSE = 0;
	public static final int KEYFUNC_SHIFT = 1;
	public static final int KEYFUNC_BACKSPACE = 2;
	public static final int KEYFUNC_ALPHANUM = 3;
	public static final int KEYFUNC_GLPINYIN = 4;
	public static final int KEYFUNC_HANDWRITE = 5;
	public static final int KEYFUNC_SYMBOLS = 6;
	public static final int KEYFUNC_ENTER = 7;

	public static final int KEYFUNC_ENGLISH = 9;

	/** 按键类型:决定按键的处理方式 **/
	public static final int KEYTYPE_CHAR = 0;
	public static final int KEYTYPE_STRING = 1;
	public static final int KEYTYPE_FUNCTION = 2;

	/** 按键表常数 **/
	public static final int KEYTABLE_DISENABLE = 15;
	/**
	 * These key table ids use their own numbering, and like-named constants in KeyTable hold other
	 * values (KEYTABLE_EMAIL is 14 here and 8 there), so an id from one class cannot be passed
	 * where the other class's id is expected.
	 */
	public static final int KEYTABLE_HANDWROTE_SECOND = 16;
	public static final int KEYTABLE_PINYIN_SECOND = 17;
	public static final int KEYTABLE_ENGLISH_SECOND = 18;

	public static final int KEYTABLE_EMAIL = 14;
	public static final int KEYTABLE_EMAIL_HADNWRITE = 24;
	public static final int KEYTABLE_INTERNET = 19;
	public static final int KEYTABLE_INTERNET_HADNWRITE = 25;

	public static final int KEYTABLE_SYMBOLS_PINYI = 11;
	public static final int KEYTABLE_SYMBOLS_ENGLISH = 10;
	public static final int KEYTABLE_SYMBOLS_HANDWRITE = 12;

	public static final int KEYTABLE_SYMBOLS_EMAIL = 20;
	public static final int KEYTABLE_SYMBOLS_EMAIL_SECOND = 21;

	public static final int KEYTABLE_SYMBOLS_INTERNET = 22;
	public static final int KEYTABLE_SYMBOLS_INTERNET_SECOND = 23;

	public static final int KEYTABLE_SYMBOLS_INTERNET_HANDWRITE_SECOND = 27;
	public static final int KEYTABLE_SYMBOLS_INTERNET_HANDWRITE = 26;
	public static final int KEYTABLE_SYMBOLS_EMAIL_HANDWRITE = 28;
	public static final int KEYTABLE_SYMBOLS_EMAIL_HANDWRITE_SECOND = 29;

	public static final int KEYTABLE_SYMBOLS_BACK = 30;

	/** 按键名称 **/
	public static final String KEYNAME_BASESTR = "BaseString";

	/** 基础词库代码 **/
	public static final int KEYSTR_WWW = 0;
	public static final int KEYSTR_HTTP = 1;
	public static final int KEYSTR_COM = 2;
	public static final int KEYSTR_NET = 3;
	public static final int KEYSTR_CN = 4;
	/**
	 * KEYSTR_MAXNUM is one past the largest code above it, matching the five codes 0 to 4.
	 */
	public static final int KEYSTR_MAXNUM = 5;

	/** 手写识别程序中的一些常量定义、 **/
	public static final int MAXNUN_CANDIDATE = 64;
	public static final int MAXNUN_PINYINLEN = 32;

	/** 常用的事件值 **/
	/* 单击删除按钮 */
	public static final String PACTION_KEYDELE = "KeyFunc:Delete";

	/* 长按删除按钮 */
	public static final String PACTION_KEYDELE_ALL = "KeyFunc:Delete:all";

	/* 屏幕分辨率：横宽 */
	public static final int SCREENWIDTH_HORIZONTAL = 1024;

	/* 屏幕分辨率：竖宽 */
	public static final int SCREENWIDTH_VERTICAL = 768;

	// *********引号类型的掩码位*************************************************
	public static final int BITMASK_NONE = 0;
	/**
	 * The masks are separate bits, so they can be combined with bitwise OR: 1 | 2 gives 3 for both
	 * quote kinds, while BITMASK_NONE (0) has no bit set.
	 */
	public static final int BITMASK_QUOTEMARK1 = 1; // 右单引号（’, ”)
	public static final int BITMASK_QUOTEMARK2 = 2; // 右双引号（〞, 「, 」）
}
