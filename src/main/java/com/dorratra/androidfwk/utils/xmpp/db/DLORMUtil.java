package com.dorratra.androidfwk.utils.xmpp.db;

/**
 * IM数据库工具的基类（具体的库与表操作由各应用的子类提供）
 */
public class DLORMUtil {
}
