/*
 * A serializable request bean for login, holding the user id, password, device type, authenticator
 * source, version and timestamp, each with a getter and setter. The numeric fields use boxed Byte
 * and Integer, so any field that is never set stays null instead of 0. Nothing in this class
 * checks or changes values; callers fill every field themselves.
 */
package com.dorratra.module.oa.login.entity;

import com.dorratra.module.oa.http.beens.OABaseEntity;

public class LoginEntity extends OABaseEntity{
	private static final long	serialVersionUID	= -8668373015218638288L;
	
	private String UserId;
	private String Password;
	private Byte DeviceType;
	private String AuthenticatorSource;
	private Integer Version;
	private Integer Timestamp;
	public String getUserId() {
		return UserId;
	}
	public void setUserId(String userId) {
		UserId = userId;
	}
	public String getPassword() {
		return Password;
	}
	public void setPassword(String password) {
		Password = password;
	}
	public Byte getDeviceType() {
		return DeviceType;
	}
	public void setDeviceType(Byte deviceType) {
		DeviceType = deviceType;
	}
	public String getAuthenticatorSource() {
		return AuthenticatorSource;
	}
	public void setAuthenticatorSource(String authenticatorSource) {
		AuthenticatorSource = authenticatorSource;
	}
	public Integer getVersion() {
		return Version;
	}
	public void setVersion(Integer version) {
		Version = version;
	}
	public Integer getTimestamp() {
		return Timestamp;
	}
	public void setTimestamp(Integer timestamp) {
		Timestamp = timestamp;
	}
	public static long getSerialversionuid() {
		return serialVersionUID;
	}
	
}
