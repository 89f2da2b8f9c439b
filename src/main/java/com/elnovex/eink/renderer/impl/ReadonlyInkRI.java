package com.elnovex.eink.renderer.impl;

/**
 * 这个类是只读的类。
 */
public class ReadonlyInkRI extends InkRenderImpl {

}
