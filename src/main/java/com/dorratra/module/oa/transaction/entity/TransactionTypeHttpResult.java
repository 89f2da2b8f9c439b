/*
 * Fixes HttpResult's type parameter to TransactionTypeEntity, giving transaction-type results
 * their own named class.
 */
package com.dorratra.module.oa.transaction.entity;

import com.dorratra.module.oa.http.beens.HttpResult;

/**
 * 待办类型返回的数据结果
 *
 */
public class TransactionTypeHttpResult extends HttpResult<TransactionTypeEntity> {

    private static final long serialVersionUID = 2500507693242818653L;

}
