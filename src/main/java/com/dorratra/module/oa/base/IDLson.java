package com.dorratra.module.oa.base;

/**
 * 解析接口
 */
public interface IDLson {

    /**
     * toJson
     *
     * @param object
     * @return String
     */
    String toJson(Object object);

    /**
     * json转换将单个对象
     *
     * @param str
     * @return
     */
    <T> T fromJson(String str, Class<T> clazz);

}
