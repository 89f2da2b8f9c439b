/*
 * Holds the display data for one notification message. An inner UserInfo carries an avatar
 * resource id or Drawable, a user name, and the message text and send time as plain strings. The
 * outer entity owns one UserInfo, created with it, which callers read through getUserInfo and fill
 * through its setters.
 */
package com.dorratra.module.oa.msg.util;

import android.graphics.drawable.Drawable;

import com.dorratra.module.oa.http.beens.OABaseEntity;

/**
 * NotificationUserInfo
 * <p>
 * 获取系统消息的用户信息
 */
public class NotificationUserInfo extends OABaseEntity {

	private static final long serialVersionUID = 5341835883004181084L;

	/**
	 * Created together with the entity, so getUserInfo returns a usable object unless setUserInfo
	 * was later given null.
	 */
	private UserInfo userInfo = new UserInfo();

	/**
	 * UserInfo
	 * <p>
	 * 
	 * 通知消息正文的用户信息
	 */

	public class UserInfo {
		/**
		 * head_image_resource_id:消息正文头像来源资源id
		 */
		private int head_image_resource_id;

		/**
		 * user_name:消息正文用户名
		 */
		private String user_name;

		/**
		 * im_content:消息正文内容
		 */
		private String im_content;

		/**
		 * im_send_time:消息正文发送时间
		 */
		private String im_send_time;

		/**
		 * user_head:用户头像
		 */
		private Drawable user_head;

		/**
		 * UserInfo is an inner, non-static class, so a new instance needs an enclosing
		 * NotificationUserInfo, for example entity.new UserInfo().
		 */
		public UserInfo() {
		}

		public int getHead_image_resource_id() {
			return head_image_resource_id;
		}

		public void setHead_image_resource_id(int head_image_resource_id) {
			this.head_image_resource_id = head_image_resource_id;
		}

		public String getUser_name() {
			return user_name;
		}

		public void setUser_name(String user_name) {
			this.user_name = user_name;
		}

		public String getIm_content() {
			return im_content;
		}

		public void setIm_content(String im_content) {
			this.im_content = im_content;
		}

		public String getIm_send_time() {
			return im_send_time;
		}

		public void setIm_send_time(String im_send_time) {
			this.im_send_time = im_send_time;
		}

		public Drawable getUser_head() {
			return user_head;
		}

		public void setUser_head(Drawable user_head) {
			this.user_head = user_head;
		}

	}

	public UserInfo getUserInfo() {
		return userInfo;
	}

	public void setUserInfo(UserInfo userInfo) {
		this.userInfo = userInfo;
	}

}
