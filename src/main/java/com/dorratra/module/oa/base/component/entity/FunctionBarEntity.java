/*
 * Holds the data for one function bar item: background colour, activity class, image source, a
 * count and a link for that count.
 */
package com.dorratra.module.oa.base.component.entity;

import com.dorratra.module.oa.http.beens.OABaseEntity;

/**
 * Function bar的entity
 *
 */
public class FunctionBarEntity extends OABaseEntity {

    private static final long serialVersionUID = 3575533347905307947L;

    private String backgroundColor;

    private String activityClass;

    private String imageSrc;

    private Integer count;

    private String countLink;

}
