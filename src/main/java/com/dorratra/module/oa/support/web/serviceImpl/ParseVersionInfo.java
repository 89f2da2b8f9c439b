/*
 * Declares an empty public class with no fields or methods yet.
 */
package com.dorratra.module.oa.support.web.serviceImpl;

public class ParseVersionInfo {

}
