/*
 * Key names for IM message data: external system number, unsigned count, new-message flag, sender
 * id and sender name.
 */
package com.dorratra.module.oa.base.static_keys;

public interface ImStaticValues {
	String KEY_EXTERNAL_SYSTEM_NO = "externalSystemNo";
	String KEY_NO_SIGN_COUNT = "noSignCount";
	String KEY_IS_NEW_MSG = "is_new_msg";
    String KEY_SENDER_ID = "senderId";
    String KEY_SENDER_NAME = "senderName";
}
